/*
 * Handles henshincamera links that carry an item id. It fetches the item, saves it to history,
 * opens the camera screen with it, and finishes itself on each path.
 */
package com.veldeno.henshincamera;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO;
import com.veldeno.henshincamera.framework.HenshinCameraActivity;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class ItemActivity extends HenshinCameraActivity {

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    ItemDAO itemDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing scheme also fails this check, so getData() below is reached only for
        // henshincamera links.
        if (!"henshincamera".equals(intent.getScheme())) {
            finish();
            return;
        }

        // getQueryParameter returns null when the id parameter is absent, which leads to the else
        // branch.
        final String id = intent.getData().getQueryParameter("id");
        if (id != null) {
            api.item(id, new Response.Listener<Item>() {
                @Override
                public void onResponse(Item item) {
                    itemDao.saveToHistory(item);
                    CameraActivity_.intent(ItemActivity.this).item(item).start();
                    // Finishing after the camera starts keeps this screen, which has no view, out
                    // of the back stack.
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
