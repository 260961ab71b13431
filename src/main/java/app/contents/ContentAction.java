package app.contents;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Q_2;

import app.actionbar.ReceiverHost;
import app.menu.popup.MenuItemWrapper;

import core.ActionReceiver;

import maps.MenuItemMap;
import tree.Binder2;
import tree.TreeNode;
import menu.SupportMenuItem;
import signal.CallbackKey;

/**
 * Base for parsed responses and helpers. Methods that throw UnsupportedOperationException must be
 * overridden before use. Each method casts host and target to the type it expects, so calling one
 * that does not match the constructor used throws ClassCastException.
 */
public abstract class ContentAction {
    // Both fields hold different kinds of objects depending on which constructor was used.
    public Object host;
    public Object target;

    public void refresh() {
        throw new UnsupportedOperationException();
    }

    public IntentFilter createIntentFilter() {
        throw new UnsupportedOperationException();
    }

    public void bindTo(Binder2 binder2) {
        throw new UnsupportedOperationException();
    }

    public void attachTo(TreeNode treeNode) {
        // The recursive call comes back in with target already equal to the node, so it stops at
        // this check and leaves the two objects linked both ways.
        if (this.target != treeNode) {
            this.target = treeNode;
            if (treeNode.action != this) {
                treeNode.action = this;
                attachTo(treeNode);
            }
        }
    }

    public void registerReceiver() {
        // Any earlier registration is dropped first, so each action has at most one receiver
        // registered.
        unregisterReceiver();
        IntentFilter intentFilterCreateIntentFilter = createIntentFilter();
        // With no filter or no actions nothing is registered, and target stays null after the
        // unregister above.
        if (intentFilterCreateIntentFilter == null || intentFilterCreateIntentFilter.countActions() == 0) {
            return;
        }
        if (this.target == null) {
            this.target = new ActionReceiver(this);
        }
        ((ReceiverHost) this.host).context.registerReceiver((ActionReceiver) this.target, intentFilterCreateIntentFilter);
    }

    public void unregisterReceiver() {
        if (this.target != null) {
            // Android throws IllegalArgumentException for a receiver that is not registered.
            // Target is cleared either way, so the next register creates a fresh receiver.
            try {
                ((ReceiverHost) this.host).context.unregisterReceiver((ActionReceiver) this.target);
            } catch (IllegalArgumentException unused) {
            }
            this.target = null;
        }
    }

    public void writeExtras(Bundle bundle) {
        // A null title is skipped, but the template is always written.
        CharSequence charSequence = (CharSequence) this.host;
        if (charSequence != null) {
            bundle.putCharSequence("android.title.big", charSequence);
        }
        bundle.putString("androidx.core.app.extra.COMPAT_TEMPLATE", getTemplate());
    }

    public void removeCallback() {
        Q_2 backgroundTask = (Q_2) this.target;
        CallbackKey callbackKey = (CallbackKey) this.host;
        // The follow-up call runs only when this removal actually took out an entry and left the
        // collection empty. Removing an absent key does nothing.
        if (backgroundTask.e.remove(callbackKey) && backgroundTask.e.isEmpty()) {
            backgroundTask.b();
        }
    }

    public MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            // The map is created lazily and keyed by the original item, so repeated calls return
            // the same wrapper. Items of other types pass through unwrapped.
            if (((MenuItemMap) this.host) == null) {
                this.host = new MenuItemMap();
            }
            MenuItem menuItemWrapperMenuItemWrapper = (MenuItem) ((MenuItemMap) this.host).getOrDefault(menuItem, null);
            if (menuItemWrapperMenuItemWrapper == null) {
                menuItemWrapperMenuItemWrapper = new MenuItemWrapper((Context) this.target, supportMenuItem);
                ((MenuItemMap) this.host).put(supportMenuItem, menuItemWrapperMenuItemWrapper);
            }
            return menuItemWrapperMenuItemWrapper;
        }
        return menuItem;
    }

    public int getKind() {
        throw new UnsupportedOperationException();
    }

    public String getTemplate() {
        throw new UnsupportedOperationException();
    }

    public ContentAction() {
    }

    public ContentAction(ReceiverHost receiverHost) {
        this.host = receiverHost;
    }

    public ContentAction(Context context) {
        this.target = context;
    }

    public ContentAction(Q_2 backgroundTask, CallbackKey callbackKey) {
        this.target = backgroundTask;
        this.host = callbackKey;
    }
}
