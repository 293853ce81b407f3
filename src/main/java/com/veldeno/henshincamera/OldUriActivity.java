package com.veldeno.henshincamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.framework.HenshinCameraActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class OldUriActivity extends HenshinCameraActivity {

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The scheme is checked first, so getData() is only read for henshincamera links.
        if ("henshincamera".equals(intent.getScheme()) && intent.getData().getQueryParameter("path") != null) {
            String path = intent.getData().getQueryParameter("path");

            Pattern pattern;
            Matcher matcher;

            // The greedy group may span slashes: "categories/a/b/category.json" yields id "a/b".
            pattern = Pattern.compile("^categories/(.+)/category.json$");
            matcher = pattern.matcher(path);
            if (matcher.matches()) {
                String id = matcher.group(1);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("henshincamera://category?id=" + id)));
            }

            // Both patterns are tried in turn, but their different prefixes mean a path can match
            // at most one.
            pattern = Pattern.compile("^items/(.+)/item.json$");
            matcher = pattern.matcher(path);
            if (matcher.matches()) {
                String id = matcher.group(1);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("henshincamera://item?id=" + id)));
            }
        }

        // Runs whether or not anything matched, so this activity never stays open.
        finish();
    }
}
