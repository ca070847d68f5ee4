package com.att.astb.lib.jwt;

import android.content.Context;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.ui.presenter.ConversationListHolder;
import com.att.ui.screen.ConversationListFragment;
import com.att.ui.views.NamesView;

/**
 * A {@link Runnable} for single execution with an external object as a dependency
 * used for:
 * - Requesting the JsonWebKeySet and caching it in Room DB
 * - Refreshing the conversation list fragment
 * - Laying out the names of a NamesView
 */
public final class JwtTaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    /**
     * @param taskType selects the task to run
     * @param target object the task works on
     */
    public JwtTaskRunnable(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                Context context = (Context) target;
                String publicKeyJwksurl = EndpointsManager.getRequestUrlForJwksPublicKey(context);
                SdkLoginInitializer.oAuthContext.getJsonWebKeySetProperties(context, publicKeyJwksurl,
                        new JwksResponseListener(context));
                break;
            }
            case 1: {
                ((ConversationListFragment) ((ConversationListHolder) target).owner.view).updateEmptyState();
                break;
            }
            default:
                ((NamesView) target).layoutNames();
                break;
        }
    }
}
