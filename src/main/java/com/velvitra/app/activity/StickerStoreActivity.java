/*
 * Builds a two-column grid of ApkEntity items from one of two sources: the JSON list saved under
 * key_sticker_store if it passes the JSON check, otherwise a Retrofit request to the API whose
 * result is shown but not saved here. Both paths end in showApks, which replaces the adapter's
 * items and redraws. onResume redraws again each time the screen returns.
 */
package com.velvitra.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.camera.funny.face.R;
import com.google.gson.reflect.TypeToken;
import com.velvitra.app.adapter.StickerStoreAdapter;
import com.velvitra.network.ApiManager;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.utils.JsonUtils;
import com.velvitra.utils.PrefUtils;
import com.velvitra.utils.Toaster;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sticker store: the theme apps from the API server in a grid, those not yet installed first.
 */
public class StickerStoreActivity extends BaseActivity {

    /**
     * Created in onCreate before either load starts, so showApks always has it.
     */
    private StickerStoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new StickerStoreAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        // The list the app prefetched at start, else the API server's.
        String cached = PrefUtils.getString("key_sticker_store", "");
        if (ApiManager.getInstance().isJsonString(cached)) {
            // The anonymous TypeToken subclass keeps the List<ApkEntity> element type for Gson;
            // the cast is unchecked.
            showApks((List<ApkEntity>) JsonUtils.fromJson(cached, new TypeToken<List<ApkEntity>>() {
            }.getType()));
        } else {
            // Retrofit on Android delivers both callbacks on the main thread, where touching the
            // adapter is allowed.
            ApiManager.getInstance().getApkList().enqueue(new Callback<List<ApkEntity>>() {
                @Override
                public void onResponse(Call<List<ApkEntity>> call, Response<List<ApkEntity>> response) {
                    showApks(response.body());
                }

                @Override
                public void onFailure(Call<List<ApkEntity>> call, Throwable t) {
                    // On failure the grid stays empty; nothing retries while the screen is open.
                    Toaster.showWarning(R.string.network_error);
                }
            });
        }
    }

    private void showApks(List<ApkEntity> apks) {
        adapter.setItems(apks);
        // Redraws every cell rather than diffing, since the whole list is replaced.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An app installed from the market page shows its open icon on return.
        adapter.notifyDataSetChanged();
    }
}
