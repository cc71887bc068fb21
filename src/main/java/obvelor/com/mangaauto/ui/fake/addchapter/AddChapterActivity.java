/*
 * Shows the activity_chapter layout and puts a new AddChapterFragment into content_view. It passes
 * the fragment the FBChapter and the isMyManga flag taken from the intent.
 */
package obvelor.com.mangaauto.ui.fake.addchapter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.trithuc.supermangapro.R;

import app.ext.FragmentExt;

import obvelor.com.mangaauto.data.db.entity.FBChapter;

public final class AddChapterActivity
    extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chapter);
    FBChapter fbOnChap = getIntent().getParcelableExtra("fbChapter");
    boolean isMyManga = getIntent().getBooleanExtra("isMyManga", false);
    AddChapterFragment fragment = new AddChapterFragment();
    // With no fbChapter extra, the fragment is shown without setChapter being called, and
    // isMyManga defaults to false.
    if (fbOnChap != null) {
      fragment.setChapter(fbOnChap, isMyManga);
    }
    FragmentExt.replaceFragmentById(this, fragment, R.id.content_view);
  }
}
