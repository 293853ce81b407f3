/*
 * Application-wide singleton that passes Category reads and writes straight to an ORMLite
 * RuntimeExceptionDao keyed by the String id, so database failures surface as unchecked
 * exceptions.
 */
package com.veldeno.henshincamera.data;

import android.content.Context;

import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EBean(scope = EBean.Scope.Singleton)
public class CategoryDAO {

    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Category, String> dao;

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @RootContext
    Context context;

    public List<Category> queryForAll() {
        return dao.queryForAll();
    }

    public void delete(String id) {
        dao.deleteById(id);
    }

    /**
     * Inserts a new row; an id that is already stored fails on the primary key, so existing
     * categories must go through update.
     */
    public void create(Category category) {
        dao.create(category);
    }

    /**
     * Returns null when no row has this id.
     */
    public Category findById(String id) {
        return dao.queryForId(id);
    }

    public void update(Category localCategory) {
        dao.update(localCategory);
    }
}
