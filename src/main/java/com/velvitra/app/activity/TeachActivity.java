/*
 * Shows a fixed four-step instruction list with a footer that promotes another app and a native ad
 * card, and fills the card when the ad unit reports a load. onCreate starts the ad load, then
 * setupViews wires the header, the footer and the ad views, and then the adapter is set. The ad
 * callbacks show or hide the card and its footer placeholder together. The destroyed flag, set in
 * onDestroy, keeps a late onAdLoaded from writing into the views of a closed screen. A click on
 * the footer's promotion row launches the promoted package and logs whether it was already
 * installed.
 */
package com.velvitra.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;
import com.velvitra.ads.core.AdError;
import com.velvitra.ads.core.AdListener;
import com.velvitra.ads.core.AdManager;
import com.velvitra.ads.core.AdUnit;
import com.velvitra.analytics.ReportKit;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AppUtils;

public class TeachActivity extends BaseActivity implements AdListener {

    private static final String TAG = "TeachActivity";

    @BindView(R.id.btn_back)
    TextView backBtn;
    private TeachAdapter adapter;
    @BindView(R.id.teach_lv)
    ListView teachLv;
    private RelativeLayout adView;
    private RelativeLayout recomView;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adDesc;
    private AdUnit adLoader;
    private LayoutInflater inflater;
    private View footerView;
    private View adPlaceholder;
    private RequestOptions imageOptions;
    /**
     * Set only in onDestroy and checked only by onAdLoaded, so an ad that finishes loading after
     * the screen closes is ignored.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach);
        ButterKnife.bind(this);

        // The ad unit is looked up by a numeric id, given this activity as its listener and asked
        // to load at once; its callbacks later fill the card views that setupViews finds.
        adLoader = AdManager.getInstance().getAdUnit(139693);
        adLoader.setListener(this);
        adLoader.load();
        // Shared by every icon load in onAdLoaded: the same default drawable shows while the icon
        // loads and stays if the load fails.
        imageOptions = new RequestOptions();
        imageOptions.error(R.drawable.default_img).placeholder(R.drawable.default_img);

        setupViews();
        adapter = new TeachAdapter();
        teachLv.setAdapter(adapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupViews() {
        // An empty ViewStub header is added before setAdapter; the list's own positions count it,
        // but getView still receives adapter positions 0 to 3.
        teachLv.addHeaderView(new ViewStub(this));
        inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the footer root's layout parameters from XML are not
        // applied; the footer holds the promotion row and the ad placeholder.
        footerView = inflater.inflate(R.layout.teach_listview_footer, null);
        // The ad card views are looked up in the activity layout, while the promotion row and the
        // placeholder are looked up inside the footer.
        adIcon = (ImageView) findViewById(R.id.ad_icon);
        adTitle = (TextView) findViewById(R.id.ad_title);
        adDesc = (TextView) findViewById(R.id.ad_desc);
        adView = (RelativeLayout) findViewById(R.id.ad_view);
        recomView = (RelativeLayout) footerView.findViewById(R.id.recom_view);
        adPlaceholder = footerView.findViewById(R.id.vw_ad_placeholder);
        teachLv.addFooterView(footerView);

        recomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecommendedApp();
            }
        });

        // Logged once per creation of the screen, when the promotion row is built, not when it
        // scrolls into view.
        ReportKit.logTagged("Operation", "Action_Recom_CameraTip_Show", "com.camera.funny.face");
    }

    /**
     * Both branches open the same package in the same way; only the logged label differs, and it
     * records whether the package was installed at click time.
     */
    private void openRecommendedApp() {
        if (AppUtils.isPackageInstalled("com.camera.snapfliter")) {
            AppUtils.launchOrOpenMarket("com.camera.snapfliter", AppUtils.getBannerReferrer(getString(R.string.app_name)));
            ReportKit.logTagged("Operation", "Action_Recom_CameraTip_Click", "com.camera.funny.face|Installed");
        } else {
            AppUtils.launchOrOpenMarket("com.camera.snapfliter", AppUtils.getBannerReferrer(getString(R.string.app_name)));
            ReportKit.logTagged("Operation", "Action_Recom_CameraTip_Click", "com.camera.funny.face|Uninstalled");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adLoader != null) {
            adLoader.resume();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onAdError(AdUnit ad, AdError adError) {
        Log.e(TAG, "load add error " + adError.getErrorMessage());
        // On a failed load, the card and its footer placeholder are both hidden, so no empty gap
        // stays in the list.
        adView.setVisibility(View.GONE);
        adPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(AdUnit ad) {
        if (!destroyed) {
            Log.e(TAG, "onAdLoaded: " + ad.getTitle());
            ReportKit.logInfo("Operation", "Action_Ad_CameraTip_Show");
            // The card and the placeholder become visible together, the reverse of onAdError;
            // registerView then hands the filled card to the ad unit as its view.
            adView.setVisibility(View.VISIBLE);
            adPlaceholder.setVisibility(View.VISIBLE);
            ImageLoader.with(this).load(ad.getIconUrl()).apply(imageOptions).into(adIcon);
            adTitle.setText(ad.getTitle());
            adDesc.setText(ad.getDescription());
            ad.registerView(adView);
        }
    }

    @Override
    public void onAdClicked(AdUnit ad) {
        ReportKit.logInfo("Operation", "Action_Ad_CameraTip_Click");
    }

    /**
     * Serves exactly four rows from fixed drawables and strings; getItem and getItemId return
     * fixed values because the rows carry no data.
     */
    private class TeachAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its two views are cached in the tag, and a recycled row
            // reuses the cached views. Because a recycled row still shows its old content, the
            // switch resets both views for every position from 0 to 3.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.teach_show_image_item, parent, false);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.teach_eg_img);
                viewHolder.label = (TextView) convertView.findViewById(R.id.teach_eg_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            switch (position) {
                case 0:
                    viewHolder.icon.setImageResource(R.drawable.teach_eg1);
                    viewHolder.label.setText(R.string.teach_eg_1);
                    break;
                case 1:
                    viewHolder.icon.setImageResource(R.drawable.teach_eg2);
                    viewHolder.label.setText(R.string.teach_eg_2);
                    break;
                case 2:
                    viewHolder.icon.setImageResource(R.drawable.teach_eg3);
                    viewHolder.label.setText(R.string.teach_eg_3);
                    break;
                case 3:
                    viewHolder.icon.setImageResource(R.drawable.teach_eg4);
                    viewHolder.label.setText(R.string.teach_eg_4);
                    break;
            }

            return convertView;
        }

    }

    /**
     * Caches a row's image and label so that recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView label;
    }
}
