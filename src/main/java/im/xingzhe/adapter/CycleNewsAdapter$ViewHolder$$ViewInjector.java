/*
 * Connects the six views of a news row to CycleNewsAdapter.ViewHolder through the ButterKnife
 * finder, and reset sets the same six fields back to null. newsSource is read from the id
 * newsOrigin; every other field uses the id of its own name. A missing id makes findRequiredView
 * throw.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class CycleNewsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CycleNewsAdapter.ViewHolder target, Object source) {
    target.newsTitle = (TextView) finder.findRequiredView(source, R.id.newsTitle, "field 'newsTitle'");
    target.newsDate = (TextView) finder.findRequiredView(source, R.id.newsDate, "field 'newsDate'");
    target.newsType = (TextView) finder.findRequiredView(source, R.id.newsType, "field 'newsType'");
    target.newsImage = (ImageView) finder.findRequiredView(source, R.id.newsImage, "field 'newsImage'");
    target.newsClickCount = (TextView) finder.findRequiredView(source, R.id.newsClickCount, "field 'newsClickCount'");
    target.newsSource = (TextView) finder.findRequiredView(source, R.id.newsOrigin, "field 'newsSource'");
  }

  public static void reset(CycleNewsAdapter.ViewHolder target) {
    target.newsTitle = null;
    target.newsDate = null;
    target.newsType = null;
    target.newsImage = null;
    target.newsClickCount = null;
    target.newsSource = null;
  }
}
