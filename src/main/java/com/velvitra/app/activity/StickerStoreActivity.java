package com.velvitra.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.camera.funny.face.R;
import com.velvitra.app.adapter.StickerStoreAdapter;
import com.velvitra.network.ApiManager;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.utils.Toaster;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sticker store: the theme apps from the API server in a grid, those not yet installed first.
 */
public class StickerStoreActivity extends BaseActivity {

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

        ApiManager.getInstance().getApkList().enqueue(new Callback<List<ApkEntity>>() {
            @Override
            public void onResponse(Call<List<ApkEntity>> call, Response<List<ApkEntity>> response) {
                adapter.setItems(response.body());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<ApkEntity>> call, Throwable t) {
                Toaster.showWarning(R.string.network_error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An app installed from the market page shows its open icon on return.
        adapter.notifyDataSetChanged();
    }
}
