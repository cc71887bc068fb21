/*
 * Wraps a title and its HTChap list as one group for the expandable list library.
 */
package obvelor.com.mangaauto.ui.main.chapter.expandable

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import obvelor.com.mangaauto.data.db.entity.HTChap

class VersionGroup(title: String, items: List<HTChap>) : ExpandableGroup<HTChap>(title, items)
