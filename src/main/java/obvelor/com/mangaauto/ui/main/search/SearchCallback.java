/*
 * Declares no methods, so implementing it puts no obligations on a class.
 */
package obvelor.com.mangaauto.ui.main.search;

public interface SearchCallback {
}
