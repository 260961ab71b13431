/*
 * Base type whose host and target fields take a different role for each kind of use. A
 * ReceiverHost host with an ActionReceiver target backs broadcast registration. A Context target
 * with a SimpleArrayMap host caches menu item wrappers. An Operation target with a
 * CancellationSignal host completes a special effect. A notification builder target with a title
 * host serves notification styling. Hooks such as createIntentFilter, getTemplate, refresh and
 * getKind throw UnsupportedOperationException here and must be overridden by subclasses that rely
 * on them. ContentLoader.load later overwrites target with a file path and host with a name on
 * parsed results.
 */
package app.contents;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.SpecialEffectsController;

import app.actionbar.ReceiverHost;

import core.ActionReceiver;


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

    public void bindTo(NotificationBuilderWithBuilderAccessor binder2) {
        throw new UnsupportedOperationException();
    }

    /**
     * The identity check stops the mutual recursion: setStyle calls back into this method, and
     * that second call finds target already equal to the builder and returns.
     */
    public void attachTo(NotificationCompat.Builder treeNode) {
        if (this.target != treeNode) {
            this.target = treeNode;
            // setStyle links the builder back to this style (its recursive call into here)
            treeNode.setStyle((NotificationCompat.Style) (Object) this);
        }
    }

    /**
     * Unregistering first means a repeated call never leaves two registrations of the same
     * receiver. It also leaves target null when the filter turns out to be empty.
     */
    public void registerReceiver() {
        unregisterReceiver();
        IntentFilter intentFilterCreateIntentFilter = createIntentFilter();
        // A null filter or one with no actions registers nothing, so the receiver stays
        // unregistered.
        if (intentFilterCreateIntentFilter == null || intentFilterCreateIntentFilter.countActions() == 0) {
            return;
        }
        // The receiver is created lazily and keeps a reference to this object, so broadcasts reach
        // its subclass.
        if (this.target == null) {
            this.target = new ActionReceiver(this);
        }
        ((ReceiverHost) this.host).context.registerReceiver((ActionReceiver) this.target, intentFilterCreateIntentFilter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. That is ignored, and target is cleared either way so a later registerReceiver
     * starts fresh.
     */
    public void unregisterReceiver() {
        if (this.target != null) {
            try {
                ((ReceiverHost) this.host).context.unregisterReceiver((ActionReceiver) this.target);
            } catch (IllegalArgumentException unused) {
            }
            this.target = null;
        }
    }

    /**
     * Here host is read as the big title, and the template name comes from the subclass's
     * getTemplate.
     */
    public void writeExtras(Bundle bundle) {
        CharSequence charSequence = (CharSequence) this.host;
        if (charSequence != null) {
            bundle.putCharSequence("android.title.big", charSequence);
        }
        bundle.putString("androidx.core.app.extra.COMPAT_TEMPLATE", getTemplate());
    }

    /**
     * The casts assume the two-argument constructor set target to an Operation and host to a
     * CancellationSignal.
     */
    public void removeCallback() {
        SpecialEffectsController.Operation backgroundTask = (SpecialEffectsController.Operation) this.target;
        CancellationSignal callbackKey = (CancellationSignal) this.host;
        // The operation completes only when this removal actually took out an entry and left its
        // signals empty. Removing an absent key does nothing.
        backgroundTask.completeSpecialEffect(callbackKey);
    }

    /**
     * Wrappers are cached by original item, so the same SupportMenuItem always yields the same
     * wrapper object. The map is created on first use, and items of any other type pass through
     * unchanged.
     */
    public MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            if (((SimpleArrayMap) this.host) == null) {
                this.host = new SimpleArrayMap();
            }
            MenuItem menuItemWrapperMenuItemWrapper = (MenuItem) ((SimpleArrayMap) this.host).get(menuItem);
            if (menuItemWrapperMenuItemWrapper == null) {
                menuItemWrapperMenuItemWrapper = new MenuItemWrapperICS((Context) this.target, supportMenuItem);
                ((SimpleArrayMap) this.host).put(supportMenuItem, menuItemWrapperMenuItemWrapper);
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

    /**
     * Used for broadcast registration: host is later read back as a ReceiverHost for its context.
     */
    public ContentAction(ReceiverHost receiverHost) {
        this.host = receiverHost;
    }

    /**
     * Used for menu wrapping, where target supplies the Context for each new wrapper.
     */
    public ContentAction(Context context) {
        this.target = context;
    }

    public ContentAction(SpecialEffectsController.Operation backgroundTask, CancellationSignal callbackKey) {
        this.target = backgroundTask;
        this.host = callbackKey;
    }
}
