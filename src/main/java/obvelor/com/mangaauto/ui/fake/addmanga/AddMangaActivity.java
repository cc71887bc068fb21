/*
 * Reuses the activity_chapter layout and places a new AddMangaFragment in content_view. It reads
 * nothing from the intent.
 */
package obvelor.com.mangaauto.ui.fake.addmanga;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.trithuc.supermangapro.R;

import app.ext.FragmentExt;

public final class AddMangaActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chapter);
    FragmentExt.replaceFragmentById(this, new AddMangaFragment(), R.id.content_view);
  }
}
