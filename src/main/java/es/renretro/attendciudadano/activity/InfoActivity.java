/*
 * Shows an information screen built from the application settings. The title carries the installed
 * version name, and the council description is rendered as HTML. Each social, legal and contact
 * button is visible only when its URL is non-empty. The open methods take a View, matching the
 * shape of layout click handlers, and all go through openUrl, which starts a view intent for the
 * URL.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class InfoActivity extends BaseNavigationUpActivity {

  private static final String TAG = "InfoActivity";

  @Bind(R.id.council_description) TextView mCouncilDescription;
  @Bind(R.id.contact_button) Button mContactButton;
  @Bind(R.id.legal_button) Button mLegalButton;
  @Bind(R.id.fb_button) ImageView mFbButton;
  @Bind(R.id.tw_button) ImageView mTwButton;
  @Bind(R.id.ig_button) ImageView mIgButton;
  @Bind(R.id.yt_button) ImageView mYtButton;

  public static void start(Context context) {
    Intent intent = new Intent(context, InfoActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_info);
    ButterKnife.bind(this);
    initializeToolbar();

    try {
      // The title is the info string followed by " v" and the version name; if the package lookup
      // fails, the title is the info string alone.
      String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      setActionBarTitle(getString(R.string.info) + " v" + version);
    } catch (PackageManager.NameNotFoundException e) {
      setActionBarTitle(R.string.info);
    }

    String description = getBaseApplication().getSettings().getCouncilDescription();
    // The settings text may contain a literal backslash followed by n rather than a real newline.
    // The regex matches that two-character pair and turns it into an HTML break, so a\nb written
    // literally becomes a<br/>b.
    if (description.contains("\\n")) {
      description = description.replaceAll("\\\\n", "<br/>");
    }
    mCouncilDescription.setText(Html.fromHtml(description));

    // should populate social buttons depending on Settings
    boolean noFb = TextUtils.isEmpty(getBaseApplication().getSettings().getFacebookUrl());
    // Social icons use INVISIBLE so they keep their places in the row, while the legal and contact
    // buttons use GONE and give up their space.
    mFbButton.setVisibility(noFb ? View.INVISIBLE : View.VISIBLE);
    boolean noTw = TextUtils.isEmpty(getBaseApplication().getSettings().getTwitterUrl());
    mTwButton.setVisibility(noTw ? View.INVISIBLE : View.VISIBLE);
    boolean noYt = TextUtils.isEmpty(getBaseApplication().getSettings().getYoutubeUrl());
    mYtButton.setVisibility(noYt ? View.INVISIBLE : View.VISIBLE);
    boolean noIg = TextUtils.isEmpty(getBaseApplication().getSettings().getInstagramUrl());
    mIgButton.setVisibility(noIg ? View.INVISIBLE : View.VISIBLE);
    boolean noLeg = TextUtils.isEmpty(getBaseApplication().getSettings().getLegalUrl());
    mLegalButton.setVisibility(noLeg ? View.GONE : View.VISIBLE);
    boolean noCon = TextUtils.isEmpty(getBaseApplication().getSettings().getContactUrl());
    mContactButton.setVisibility(noCon ? View.GONE : View.VISIBLE);
  }

  public void openLegal(View view) {
    openUrl(getBaseApplication().getSettings().getLegalUrl());
  }

  public void openContact(View view) {
    openUrl(getBaseApplication().getSettings().getContactUrl());
  }

  public void openFacebook(View view) {
    openUrl(getBaseApplication().getSettings().getFacebookUrl());
  }

  public void openTwitter(View view) {
    openUrl(getBaseApplication().getSettings().getTwitterUrl());
  }

  public void openInstagram(View view) {
    openUrl(getBaseApplication().getSettings().getInstagramUrl());
  }

  public void openYoutube(View view) {
    openUrl(getBaseApplication().getSettings().getYoutubeUrl());
  }

  /**
   * A null or empty URL is only logged; a non-empty one is parsed and handed to whichever app
   * handles ACTION_VIEW.
   */
  public void openUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(browserIntent);
    } else {
      Log.w(TAG, "empty url");
    }
  }
}
