/*
 * Adds a menu entry to the generic web screen that loads the user's own competition list page. It
 * also keeps the toolbar back button and that entry in step with the WebView's history.
 */
package im.xingzhe.activity;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import im.xingzhe.R;

public class CompetitionWebActivity extends WebActivity{
    private MenuItem myCompetitionsItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_competition_web, menu);
        // Kept so updateBackButton can toggle the entry's visibility.
        myCompetitionsItem = menu.findItem(R.id.menu_item_my_competitions);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_my_competitions) {
            String url = "http://www.cyclingsite.example/competitions/my_apply/";
            webView.loadUrl(url);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void updateBackButton(boolean enabled, Drawable drawable) {
        // Back stays enabled only when the caller allows it and the WebView has history. The
        // shortcut entry shows only when going back is not possible.
        boolean canGoBack = webView.canGoBack();
        super.updateBackButton(enabled && canGoBack, drawable);
        myCompetitionsItem.setVisible(!canGoBack);
    }
}
