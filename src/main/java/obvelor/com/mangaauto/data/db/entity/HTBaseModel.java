/*
 * Plain mutable holder for an id, a title, a url and an image url. Every accessor is final, so a
 * subclass can use them but cannot override them.
 */
package obvelor.com.mangaauto.data.db.entity;

public class HTBaseModel {

  /**
   * Stays 0 until setId is called; the strings stay null until they are set.
   */
  private long Id;
  private String ImageUrl;
  private String Title;
  private String Url;

  public final long getId() {
    return Id;
  }

  public final String getImageUrl() {
    return ImageUrl;
  }

  public final String getTitle() {
    return Title;
  }

  public final String getUrl() {
    return Url;
  }

  public final void setId(long id) {
    Id = id;
  }

  public final void setImageUrl(String imageUrl) {
    ImageUrl = imageUrl;
  }

  public final void setTitle(String title) {
    Title = title;
  }

  public final void setUrl(String url) {
    Url = url;
  }
}
