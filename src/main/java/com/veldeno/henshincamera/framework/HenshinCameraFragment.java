/*
 * Fragment base whose only addition is an injected CustomEventBus that subclasses use to post and
 * receive events.
 */
package com.veldeno.henshincamera.framework;

import com.veldeno.henshincamera.utils.CustomEventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class HenshinCameraFragment extends BaseFragment {
    @Bean
    protected CustomEventBus eventBus;
}
