/*
 * Shows the activity_chapter layout and puts a new FbChapterFragment into content_view. If the
 * intent carries an HTManga under fbManga, that manga is handed to the fragment.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.trithuc.supermangapro.R;

import app.ext.FragmentExt;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public final class FbChapterActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chapter);
    HTManga fbOnManga = getIntent().getParcelableExtra("fbManga");
    FbChapterFragment fragment = new FbChapterFragment();
    // When the extra is missing, the fragment is still shown, but setManga is never called.
    if (fbOnManga != null) {
      fragment.setManga(fbOnManga);
    }
    FragmentExt.replaceFragmentById(this, fragment, R.id.content_view);
  }
}
