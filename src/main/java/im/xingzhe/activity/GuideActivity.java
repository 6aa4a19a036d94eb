/*
 * Shows a short sequence of full-screen guide images with fade transitions. Callers open it
 * through startGuide or startGuideForResult with a starting page code. onCreate seeds currentPage
 * from the intent extra. Each tap advances one page, and a tap on the last page, or any unknown
 * page code, closes the screen.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.R;

public class GuideActivity extends BaseActivity {

    /**
     * PAGE_DEFAULT matches no page, so opening the screen without a page extra makes it finish at
     * once.
     */
    public static final int PAGE_DEFAULT = 0;
    /**
     * Page codes run from 10 to 13 in tap order.
     */
    public static final int PAGE_1 = 10;
    public static final int PAGE_2 = 11;
    public static final int PAGE_3 = 12;
    public static final int PAGE_4 = 13;

    private static final String EXTRA_PAGE_TYPE = "PAGE_TYPE";

    @InjectView(R.id.imageView) ImageView imageView;

    private int currentPage;


    public static void startGuide(Activity act, int page) {
        Intent intent = new Intent(act, GuideActivity.class);
        intent.putExtra(EXTRA_PAGE_TYPE, page);
        act.startActivity(intent);
        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * This class never calls setResult, so the caller gets the default cancelled result when the
     * guide closes.
     */
    public static void startGuideForResult(Activity act, int requestCode, int page) {
        Intent intent = new Intent(act, GuideActivity.class);
        intent.putExtra(EXTRA_PAGE_TYPE, page);
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        ButterKnife.inject(this);

        currentPage = getIntent().getIntExtra(EXTRA_PAGE_TYPE, PAGE_DEFAULT);
        showPage(currentPage);
    }

    private void showPage(int page) {
        switch (page) {
            case PAGE_1:
                imageView.setImageResource(R.drawable.guide_watermark_1);
                break;
            case PAGE_2:
                imageView.setImageResource(R.drawable.guide_watermark_2);
                break;
            case PAGE_3:
                imageView.setImageResource(R.drawable.guide_watermark_3);
                break;
            case PAGE_4:
                imageView.setImageResource(R.drawable.guide_watermark_4);
                break;
            // Any code outside 10 to 13, including the default 0, ends the screen.
            default:
                finish();
        }
    }

    @OnClick(R.id.imageView)
    void onImageClick() {
        // Starting at PAGE_2, taps move to PAGE_3 and then PAGE_4, and a tap on PAGE_4 finishes.
        switch (currentPage) {
            case PAGE_1:
                currentPage = PAGE_2;
                showPage(currentPage);
                break;
            case PAGE_2:
                currentPage = PAGE_3;
                showPage(currentPage);
                break;
            case PAGE_3:
                currentPage = PAGE_4;
                showPage(currentPage);
                break;
            default:
                finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
