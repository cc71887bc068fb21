// Stands in for FlowLayoutManager's Alignment: where a row's items start.
package com.xiaofeng.flowlayoutmanager

/**
 * Only LEFT exists here; the library's enum also offers RIGHT.
 */
enum class Alignment { LEFT }
