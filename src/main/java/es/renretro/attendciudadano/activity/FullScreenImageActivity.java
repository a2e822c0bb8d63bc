/*
 * Shows an issue's image full screen under a toolbar with up navigation. start puts the Issue into
 * the intent as a parcelable extra. onCreate reads it back and asks the issue manager to load the
 * uncropped image into the bound view.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.model.Issue;

public class FullScreenImageActivity extends BaseNavigationUpActivity {

  private static final String EXTRA_ISSUE = "issue";

  @Bind(R.id.image) ImageView mImage;

  public static void start(Context context, Issue issue) {
    Intent i = new Intent(context, FullScreenImageActivity.class);

    i.putExtra(EXTRA_ISSUE, issue);

    context.startActivity(i);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_full_screen_image);
    ButterKnife.bind(this);
    initializeToolbar();

    // The Issue is read from the extra that start() placed under EXTRA_ISSUE.
    Issue issue = getIntent().getExtras().getParcelable(EXTRA_ISSUE);
    getManagerLocator().getIssueManager().loadNotCropIssueImage(issue, mImage);
  }
}
