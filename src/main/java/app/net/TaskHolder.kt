/*
 * Holds two untyped values and an integer kind that together select one of many unrelated roles.
 * Each constructor fixes the kind and stores its inputs in slot and payload, and each method casts
 * those fields back to the types its constructor stored. Calling a method on a holder built by
 * another constructor therefore fails with ClassCastException. The roles include reflective object
 * construction, backend class lookup, resource string lookup, parsing a scrap list response,
 * cross-process file locking, window inset merging, action mode and activity callbacks, and
 * chained Play services Task steps. Token requests in flight are shared through one companion
 * holder that kinds 4 and 5 lock on.
 */
package app.net

import com.google.gson.internal.reflect.ReflectionAccessor
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import app.actionbar.ReceiverHost
import androidx.appcompat.view.ActionMode
import androidx.core.view.ViewCompat
import android.animation.Animator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import app.api.ApiRequest
import app.auth.AccountSaver
import app.auth.AuthTask
import app.auth.SessionInfo
import app.backend.BackendFactoryParams
import app.backend.BackendRegistry
import app.tasks.DelayedTask
import app.clock.Clock
import app.clock.DispatchRunnable
import androidx.collection.ArrayMap
import com.google.android.datatransport.runtime.backends.BackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.firebase.messaging.FirebaseMessaging
import app.settings.AppComponent
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.`$Gson$Types`
import app.contents.UserProfileResponse
import app.database.AppDatabaseHelper
import app.download.DialogCallback
import app.download.ActionCallback
import app.download.AuthCallback
import app.download.FooterListener
import app.download.InfoDialogFragment
import app.download.ScrapHelper
import app.download.TransferListener
import app.download.ViewController
import app.download.ContentTaskRunnable
import app.factory.MultiWrapper
import app.typeface.TypefaceResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Continuation
import images.ImageSet
import com.google.android.gms.tasks.OnCompleteListener
import app.legacy.LoggingUtils
import selronix.jp.papers.backnumber.BacknumberAct
import selronix.jp.papers.home.StoreAct2
import selronix.jp.papers.scrap.ScrapListAct
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.viewpager.widget.ViewPager
import messaging.IntentHandler
import messaging.ServiceBinder
import java.util.concurrent.Executors
import com.google.gson.reflect.TypeToken
import app.gallelor.ViewerTask
import org.json.JSONException
import org.json.JSONObject
import com.google.android.gms.common.util.PlatformVersion
import app.scrap.ScrapData
import app.scrap.task.ScrapRecord
import sequences.MappingIterator
import app.storage.ConstantProvider
import app.storage.ProviderRef
import text.DelimitedIterator
import upload.CompatMessenger
import upload.RpcContinuations
import com.google.android.gms.cloudmessaging.Rpc
import app.util.CommonUtils
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.ReferenceQueue
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.ArrayList
import java.util.Collections
import java.util.EnumSet
import java.util.HashMap
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * Every interface here is implemented by the same instance, but only the callbacks whose casts
 * match the constructor used will run. For example, onHide works only when slot holds a StoreAct2,
 * and then() picks its branch from kind.
 */
class TaskHolder(kind: Int, payload: Any?) : Continuation<Any?, Any?>, OnCompleteListener<Any?>, OnApplyWindowInsetsListener, ProviderRef,
    DialogCallback, ActionMode.Callback, Sequence<Any?>, ViewController, ActionCallback {

    /**
     * Fixed at construction. then(), iterator() and toString() branch on it, while the other
     * methods rely only on what slot and payload hold. The two fields below carry no fixed type:
     * for example, kind 8 stores a Rect and a ViewPager, and kind 0 stores a FileChannel and a
     * FileLock.
     */
    @JvmField
    val kind: Int
    @JvmField
    var slot: Any?
    @JvmField
    var payload: Any?

    constructor(payload: Any?, slot: Any?, kind: Int) : this(kind, payload) {
        // The arguments come in a different order from the primary constructor. acquireFileLock
        // passes (channel, lock, 0), and the kind 4 branch of then() passes (requests, key, 5).
        this.slot = slot
    }

    /**
     * Stores the inflater factory in slot. It shares the same argument order as the constructor
     * above.
     */
    constructor(factory: LayoutInflater.Factory2, payload: Any?, kind: Int) : this(kind, payload) {
        this.slot = factory
    }

    /**
     * Runs as part of the primary constructor, before the body of any secondary constructor. Each
     * secondary body can therefore overwrite slot after it has been set to null here.
     */
    init {
        this.kind = kind
        this.slot = null
        this.payload = payload
    }

    /**
     * Kind 18 stores the app Resources in payload and the package name that owns a fixed resource
     * id in slot. getStringByName later uses that package to look up strings by name.
     */
    constructor(context: Context) : this(18, null) {
        LoggingUtils.checkNotNull(context)
        payload = context.resources
        slot = (payload as Resources).getResourcePackageName(2131623980)
    }

    @Throws(RemoteException::class)
    constructor(binder: IBinder) : this(13, null) {
        val descriptor = binder.interfaceDescriptor
        if ("android.os.IMessenger" == descriptor) {
            payload = Messenger(binder)
            slot = null
        } else {
            if ("com.google.android.gms.iid.IMessengerCompat" != descriptor) {
                val descriptorStr = descriptor.toString()
                if (descriptorStr.length != 0) {
                    "Invalid interface descriptor: ".plus(descriptorStr)
                }
                // Any other descriptor, including an empty one, ends here, and no holder is
                // produced.
                throw RemoteException()
            }
            slot = CompatMessenger(binder)
            payload = null
        }
    }

    /**
     * Kind 17 starts with an empty list of key=value strings filled by addParam. slot holds the
     * object whose simple class name toString prints before the braces.
     */
    constructor(target: Any?) : this(17, ArrayList<String>()) {
        slot = target
    }

    /**
     * Kind 6 pairs an executor with a map of pending tasks keyed by string. The companion
     * tokenRequests holder is this kind. The kind 4 branch of then() reads its executor from
     * payload and its map from slot.
     */
    constructor(executor: ExecutorService) : this(6, executor) {
        slot = ArrayMap<String?, Task<Any?>?>()
    }

    /**
     * Kind 19 gets a ConcurrentHashMap with concurrency level 10 and a ReferenceQueue. Every other
     * kind gets an empty immutable map and a ReflectionAccessor, which is the layout
     * createConstructor casts to. With that empty map, the two registry lookups in
     * createConstructor always miss.
     */
    constructor(kind: Int) : this(kind, null) {
        if (kind == 19) {
            payload = ConcurrentHashMap<Any, Any>(16, 0.75f, 10)
            slot = ReferenceQueue<Any?>()
        } else {
            val map = Collections.EMPTY_MAP
            slot = ReflectionAccessor.getInstance()
            payload = map
        }
    }

    /**
     * Kind 12 keeps a copy-on-write listener list in payload and the ManagerState in slot. These
     * are the two fields every notifyListeners method reads.
     */
    constructor(manager: ManagerState) : this(12, CopyOnWriteArrayList<Any?>()) {
        slot = manager
    }

    /**
     * Kind 21 wraps another holder used as a sequence together with a mapping function. iterator()
     * hands this holder to MappingIterator.
     */
    constructor(sequence: TaskHolder, mapper: Function1<Any?, Any?>) : this(21, sequence) {
        slot = mapper
    }

    /**
     * Kind 20 copies two parallel lists into arrays: ints into payload and floats into slot at
     * matching indexes. l2 must hold at least as many items as l1, or the loop throws
     * IndexOutOfBoundsException, and any extra l2 items are dropped. For example, l1 = [5, 9] and
     * l2 = [0.0, 1.0] give payload [5, 9] and slot [0.0, 1.0].
     */
    constructor(l1: ArrayList<Int>, l2: ArrayList<Float>) : this(20, null) {
        val size = l1.size
        payload = IntArray(size)
        slot = FloatArray(size)
        var i1 = 0
        while (i1 < size) {
            (payload as IntArray)[i1] = l1[i1]
            (slot as FloatArray)[i1] = l2[i1]
            i1++
        }
    }

    /**
     * Two values paired with positions 0.0 and 1.0.
     */
    constructor(i1: Int, i2: Int) : this(20, null) {
        payload = intArrayOf(i1, i2)
        slot = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Three values paired with evenly spaced positions 0.0, 0.5 and 1.0.
     */
    constructor(i1: Int, i2: Int, i3: Int) : this(20, null) {
        payload = intArrayOf(i1, i2, i3)
        slot = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /**
     * Kind 11 keeps only the animator, in slot.
     */
    constructor(animator: Animator) : this(11, null) {
        slot = animator
    }

    /**
     * Kind 8 keeps one Rect that onApplyWindowInsets reuses on every call, so no new Rect is
     * allocated per inset pass. The pager goes in slot.
     */
    constructor(frame: ViewPager) : this(8, Rect()) {
        slot = frame
    }

    @Throws(JSONException::class)
    constructor(str: String) : this(26, null) {
        slot = ArrayList<Any?>()
        val jSONObject = JSONObject(str)
        jSONObject.getString("servertime")
        jSONObject.getString("resultstatus")
        jSONObject.getString("reqtoken")
        jSONObject.getString("groupcd")
        jSONObject.getString("totalfiles")
        payload = jSONObject.getString("uploadtime")
        val jSONArray = jSONObject.getJSONArray("scrapdatas")
        slot = ArrayList<Any?>()
        var jSONObject2: JSONObject
        var scrapRecord: ScrapRecord
        for (i in 0 until jSONArray.length()) {
            jSONObject2 = jSONArray.getJSONObject(i)
            scrapRecord = ScrapRecord()
            // fileno must parse as an Int, or NumberFormatException aborts the whole parse, even
            // though the value is not stored.
            jSONObject2.getString("fileno").toInt()
            // In each record, the file URL goes into title, the MD5 into text, and the size into
            // time.
            scrapRecord.title = jSONObject2.getString("scrapdatafileurl")
            scrapRecord.text = jSONObject2.getString("scrapdatafilemd5")
            // The size is parsed as an Int and then widened to Long. A value such as "2147483648"
            // therefore throws NumberFormatException instead of fitting the Long field.
            scrapRecord.time = jSONObject2.getString("scrapdatafilesize").toInt().toLong()
            (slot as ArrayList<Any?>).add(scrapRecord)
        }
    }

    /**
     * Kind 22 keeps the input text in payload and a matcher in slot. The matcher takes the text
     * and an index and returns an Int pair or null. iterator() hands this holder to
     * DelimitedIterator.
     */
    constructor(input: CharSequence, matcher: Function2<CharSequence, Int, Pair<Int, Int>?>) : this(22, input) {
        slot = matcher
    }

    /**
     * The parent's dispatcher is notified first, always with true whatever bl is, before this
     * holder's own listener list is checked. With an empty list the call simply returns after the
     * parent chain.
     */
    fun notifyListenersK(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersK(true)
        }
        // No listener is expected here: any registered entry makes the dispatch fail.
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same steps as notifyListenersK, but it also reads hostContext first, so a
     * ManagerState whose hostContext getter fails stops the call before any dispatch.
     */
    fun notifyListenersL(z1: Boolean) {
        val manager = slot as ManagerState
        manager.hostContext
        val p1 = manager.parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersL(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (z1) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Same order as notifyListenersK: the parent is notified first, then the local list is
     * checked.
     */
    fun notifyListenersM(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersM(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Same order as notifyListenersK: the parent is notified first, then the local list is
     * checked.
     */
    fun notifyListenersN(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersN(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun notifyListenersO(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersO(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun notifyListenersP(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersP(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Same order as notifyListenersK. Each letter forwards only to the method with the same letter
     * on the parent's dispatcher.
     */
    fun notifyListenersQ(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersQ(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun notifyListenersR(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersR(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun notifyListenersS(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersS(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun notifyListenersT(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersT(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Like notifyListenersL, it reads hostContext before forwarding to the parent.
     */
    fun notifyListenersU(z1: Boolean) {
        val manager = slot as ManagerState
        manager.hostContext
        val p1 = manager.parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersU(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (z1) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun notifyListenersV(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersV(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun notifyListenersW(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersW(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The last of the lettered variants, with the same order as notifyListenersK.
     */
    fun notifyListenersX(bl: Boolean) {
        val p1 = (slot as ManagerState).parent
        if (p1 != null) {
            p1.dispatcher.notifyListenersX(true)
        }
        val iterator = (payload as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (bl) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Chooses how to build an instance of key's type. A no-arg constructor wins and is made
     * accessible if needed. Otherwise, collection and map interfaces get default constructors
     * picked by the most specific interface first, and anything else falls back to ImageSet.
     * Example: for the interface Map<String, Int>, getDeclaredConstructor throws because
     * interfaces have none. The type is not a concurrent or sorted map, and its first type
     * argument is a String, so the result is Clock(9).
     */
    fun createConstructor(key: TypeToken<*>): ObjectConstructor<*> {
        val type = key.type
        val cls: Class<*> = key.rawType
        val map = payload as Map<Any?, Any?>
        // A registry entry for the exact type or for its raw class is not accepted here. Both maps
        // are checked before any reflection runs.
        if (map[type] != null) {
            throw ClassCastException()
        }
        if (map[cls] != null) {
            throw ClassCastException()
        }
        var v: ObjectConstructor<*>? = null
        var multiWrapper: MultiWrapper? = null
        try {
            val declaredConstructor = cls.getDeclaredConstructor()
            // Only constructors that are not already accessible go through the ReflectionAccessor.
            if (!declaredConstructor.isAccessible) {
                (slot as ReflectionAccessor).makeAccessible(declaredConstructor)
            }
            multiWrapper = MultiWrapper(8, declaredConstructor)
        } catch (unused: NoSuchMethodException) {
        }
        if (multiWrapper != null) {
            return multiWrapper
        }
        if (Collection::class.java.isAssignableFrom(cls)) {
            // SortedSet and EnumSet are tested before Set because both are Sets and would
            // otherwise take the plain Set default.
            v = if (SortedSet::class.java.isAssignableFrom(cls)) {
                Clock(10)
            } else if (EnumSet::class.java.isAssignableFrom(cls)) {
                MultiWrapper(9, type)
            } else if (Set::class.java.isAssignableFrom(cls)) {
                Clock(11)
            } else if (Queue::class.java.isAssignableFrom(cls)) {
                Clock(12)
            } else {
                Clock(13)
            }
        } else if (Map::class.java.isAssignableFrom(cls)) {
            // ConcurrentNavigableMap is tested first because it extends both ConcurrentMap and
            // SortedMap.
            v = if (ConcurrentNavigableMap::class.java.isAssignableFrom(cls)) {
                Clock(14)
            } else if (ConcurrentMap::class.java.isAssignableFrom(cls)) {
                Clock(6)
            } else if (SortedMap::class.java.isAssignableFrom(cls)) {
                Clock(7)
            } else if (type is ParameterizedType &&
                !String::class.java.isAssignableFrom(
                    `$Gson$Types`.getRawType(`$Gson$Types`.canonicalize(type.actualTypeArguments[0]))
                )
            ) {
                Clock(8)
            } else {
                Clock(9)
            }
        }
        if (v != null) {
            return v
        }
        // Reached by classes that have no no-arg constructor and are neither collections nor maps.
        return ImageSet(cls, type)
    }

    /**
     * On the first call, builds a map from backend name to class name and caches it in slot. Later
     * calls reuse it, even when it is empty. It reads the meta-data of the
     * TransportBackendDiscovery service entry. A key "backend:Foo" with value "a, b" maps both "a"
     * and "b" to "Foo".
     */
    fun createBackendFactory(name: String?): BackendFactory? {
        if ((slot as Map<*, *>?) == null) {
            val context = payload as Context
            var metaData: Bundle?
            try {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java), 128
                    )
                    metaData = serviceInfo?.metaData
                } else {
                    metaData = null
                }
            } catch (e: PackageManager.NameNotFoundException) {
                metaData = null
            }
            val map: Map<*, *>
            if (metaData == null) {
                map = Collections.EMPTY_MAP
            } else {
                val map2 = HashMap<String, String>()
                for (key: String in metaData.keySet()) {
                    val obj2 = metaData.get(key)
                    // Non-string values and keys without the prefix are ignored.
                    if (obj2 is String && key.startsWith("backend:")) {
                        for (trim in obj2.split(",")) {
                            val trim2 = trim.trim { it <= ' ' }
                            // Trimming drops blank pieces, so "a,,b" registers only a and b. If
                            // two keys list the same name, the key iterated later wins.
                            if (!trim2.isEmpty()) {
                                // substring(8) removes the eight characters of "backend:", leaving
                                // the class name.
                                map2[trim2] = key.substring(8)
                            }
                        }
                    }
                }
                map = map2
            }
            slot = map
        }
        // A name that is not registered, including null when no entry maps null, returns null
        // without any reflection.
        val str: String = (slot as Map<String?, String?>)[name] ?: return null
        // Each reflective failure listed below yields null. A ClassCastException from asSubclass,
        // for a class that is not a BackendFactory, is not caught and propagates.
        return try {
            Class.forName(str).asSubclass(BackendFactory::class.java).getDeclaredConstructor()
                .newInstance()
        } catch (e: ClassNotFoundException) {
            val sb = StringBuilder()
            sb.append("Class ")
            sb.append(str)
            sb.append(" is not found.")
            null
        } catch (e: IllegalAccessException) {
            val sb2 = StringBuilder()
            sb2.append("Could not instantiate ")
            sb2.append(str)
            sb2.append(".")
            null
        } catch (e: InstantiationException) {
            val sb3 = StringBuilder()
            sb3.append("Could not instantiate ")
            sb3.append(str)
            sb3.append(".")
            null
        } catch (e: NoSuchMethodException) {
            "Could not instantiate ".plus(str)
            null
        } catch (e: InvocationTargetException) {
            "Could not instantiate ".plus(str)
            null
        }
    }

    /**
     * Needs the kind 18 layout: Resources in payload and the package name in slot. getIdentifier
     * returns 0 for an unknown name, and that becomes null instead of an exception from getString.
     */
    fun getStringByName(name: String?): String? {
        val resources = payload as Resources
        val identifier =
            resources.getIdentifier(name, "string", slot as String?)
        return if (identifier == 0) {
            null
        } else resources.getString(identifier)
    }

    companion object {

        /**
         * Kind 4's requests in flight per key, the holder FirebaseMessaging keeps privately.
         */
        private val tokenRequests by lazy { TaskHolder(Executors.newSingleThreadExecutor()) }

        /**
         * Fetches the stored user's profile and copies it into the "user_info" preferences.
         * Nothing happens without stored auth data or when load() returns null. The download
         * target sits under the app storage tmp folder, named after the URL's last segment.
         */
        @JvmStatic
        fun fetchUserInfo(holder: TaskHolder?, context: Context, component: AppComponent) {
            val g: String = component.settings.getAttributeUrl
            val substr = g.substring(g.lastIndexOf("/") + 1, g.length)
            val user_pwd_info: SessionInfo? = LoggingUtils.getStoredAuthData(context)
            if (user_pwd_info != null) {
                val user_get_usr_info = ApiRequest(
                    context,
                    g, CommonUtils.getStoragePath(
                        context,
                        false
                    ) + "selronix_jp_papers/tmp/" + substr,
                    CommonUtils.shiftCharsBack("jflobTovcnjiT"),
                    user_pwd_info.account,
                    user_pwd_info.token,
                    user_pwd_info.region,
                    6
                ).load() as UserProfileResponse?
                if (user_get_usr_info != null) {
                    var i1 = 0
                    try {
                        // Integer.valueOf throws for null or non-numeric text. The catch leaves
                        // the default 0, so "abc" is stored as 0.
                        i1 = Integer.valueOf(user_get_usr_info.gender)
                    } catch (unused: Exception) {
                    }
                    var i2 = 0
                    try {
                        i2 = Integer.valueOf(user_get_usr_info.occupation)
                    } catch (unused: Exception) {
                    }
                    var i3 = 0
                    try {
                        i3 = Integer.valueOf(user_get_usr_info.address)
                    } catch (unused: Exception) {
                    }
                    val str = user_get_usr_info.birthday
                    val sharedPreferences: SharedPreferences =
                        context.getSharedPreferences("user_info", 0)
                    // Each value is committed in its own synchronous edit. A failure part-way
                    // keeps the earlier values. has_sent is reset to false after every fetch.
                    sharedPreferences.edit().putInt("sex", i1).commit()
                    sharedPreferences.edit().putString("birthday", str).commit()
                    sharedPreferences.edit().putInt("job", i2).commit()
                    sharedPreferences.edit().putInt("address", i3).commit()
                    sharedPreferences.edit().putBoolean("has_sent", false).commit()
                }
            }
        }

        /**
         * Posts the viewer task to the Handler kept in the holder's payload, so the task runs on
         * that handler's thread. A null handler means nothing is posted.
         */
        @JvmStatic
        fun postCallback(holder: TaskHolder, s1: String?, s2: String?, callback: ActionCallback?) {
            val handler = holder.payload as Handler?
            if (handler != null) {
                handler.post(ViewerTask(holder, s1, s2, callback, 4))
            }
        }

        /**
         * Takes an exclusive lock on the file generatefid.lock in the app files directory.
         * FileChannel.lock blocks until no other process holds it. On success the holder carries
         * the channel in payload and the lock in slot, and releaseLock must be called to free
         * both. On failure it returns null.
         */
        @JvmStatic
        fun acquireFileLock(context: Context): TaskHolder? {
            var channel: FileChannel? = null
            var fLock: FileLock? = null
            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
            } catch (e: IOException) {
            } catch (th: Error) {
            } catch (e2: OverlappingFileLockException) {
            }
            if (channel != null) {
                try {
                    // OverlappingFileLockException arises when this process already holds a lock
                    // on the file. It is caught like an I/O failure, so the caller gets null.
                    fLock = channel.lock()
                    return TaskHolder(channel, fLock, 0)
                } catch (e: IOException) {
                } catch (th: Error) {
                } catch (e2: OverlappingFileLockException) {
                }
            }
            if (fLock != null) {
                try {
                    fLock.release()
                } catch (e3: IOException) {
                }
            }
            // If locking fails, the channel opened above is closed here before returning null.
            if (channel != null) {
                try {
                    channel.close()
                } catch (e4: IOException) {
                }
            }
            return null
        }

        /**
         * Clears the stored auth data first and then the stored purchases.
         */
        @JvmStatic
        fun init(context: Context) {
            LoggingUtils.clearAuthData(context)
            ScrapHelper.clearPurchases(context)
        }
    }

    /**
     * Starts an AccountSaver on a new thread. Results come back through an AuthCallback in mode 0
     * that refers to this holder. The temp file is named after the last segment of the auth URL,
     * in a tmp folder directly under the storage path. This differs from the path used by
     * fetchUserInfo.
     */
    fun startFileDownload(context: Context, filename: String?, username: String?, w: TransferListener, response: AppComponent) {
        val url = response.settings.authUrl
        val substr = url.substring(url.lastIndexOf("/") + 1, url.length)
        val filepath = CommonUtils.getStoragePath(context, false) + "tmp/" + substr
        val callback = AuthCallback(this, context, response, w, 0)
        val key = CommonUtils.shiftCharsBack("jflobTovcnjiT")
        Thread(AccountSaver(filename, callback, context, username, url, filepath, key)).start()
    }

    /**
     * Uses the same URL and path rules as startFileDownload, but runs AuthTask in mode 0 and an
     * AuthCallback in mode 1.
     */
    fun startTempDownload(context: Context, listener: TransferListener, component: AppComponent) {
        val url = component.settings.authUrl
        val substr = url.substring(url.lastIndexOf("/") + 1, url.length)
        val filepath =
            CommonUtils.getStoragePath(context, false) + "tmp/" + substr
        val callback = AuthCallback(this, context, component, listener, 1)
        val key = CommonUtils.shiftCharsBack("jflobTovcnjiT")
        Thread(AuthTask(context, callback, url, filepath, key, 0)).start()
    }

    /**
     * Uses the logout URL and reports to an ImageSet built around the footer listener. AuthTask
     * runs in mode 1.
     */
    fun startExtraDownload(context: Context, listener: FooterListener, component: AppComponent) {
        val url = component.settings.logoutUrl
        val substr = url.substring(url.lastIndexOf("/") + 1, url.length)
        val filepath =
            CommonUtils.getStoragePath(context, false) + "tmp/" + substr
        val callback = ImageSet(this, listener, context)
        val key = CommonUtils.shiftCharsBack("jflobTovcnjiT")
        Thread(AuthTask(context, callback, url, filepath, key, 1)).start()
    }

    /**
     * Status 0 posts the typeface to the callback through DispatchRunnable. Any other status posts
     * a DelayedTask carrying that status. Both run on the handler kept in slot.
     */
    fun postTypefaceResult(result: TypefaceResult) {
        val handler: Handler = slot as Handler
        val callback = payload as MultiWrapper
        val status = result.status
        if (status == 0) {
            handler.post(DispatchRunnable(callback, result.typeface, 25, false))
            return
        }
        handler.post(DelayedTask(callback, status))
    }

    /**
     * Releases the lock before closing its channel, the reverse of the order acquireFileLock
     * opened them in.
     */
    fun releaseLock() {
        try {
            (slot as FileLock).release()
            (payload as FileChannel).close()
        } catch (e: IOException) {
        }
    }

    /**
     * payload must be the dialog fragment. onCancel2 takes the same path.
     */
    override fun onCancel() {
        (payload as InfoDialogFragment).dismiss()
    }

    override fun onCancel2() {
        onCancel()
    }

    /**
     * Runs once the task completes, whether it succeeded or failed, and passes the stored Intent
     * to the handler.
     */
    override fun onComplete(task: Task<Any?>) {
        (payload as IntentHandler).handle(slot as Intent)
    }

    /**
     * Deletes the selected scrap's database row and then its image file, if one exists. Only after
     * both does it refresh the list, so the list reloads without the deleted item.
     */
    override fun onConfirm() {
        val activity = slot as ScrapListAct
        val data = activity.items.get(activity.selectedPosition) as ScrapData
        val context = activity.applicationContext
        AppDatabaseHelper(context, 2).executeSql("delete from tbl_scrap_data where data_id = " + data.dataId)
        val file = File(data.imagePath)
        if (file.exists()) {
            file.delete()
        }
        activity.refreshList()
    }

    /**
     * Every ActionMode.Callback method here delegates to the wrapped callback in payload. Two of
     * them, onCreateActionMode and onDestroyActionMode, add inset and bar handling around the
     * call.
     */
    override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
        return (payload as ActionMode.Callback).onActionItemClicked(mode, menuItem)
    }

    /**
     * Refreshes the view, then queues the content task only when the activity has a handler.
     */
    override fun onHide() {
        val storeAct = slot as StoreAct2
        storeAct.refreshView()
        val handler = storeAct.handler
        if (handler != null) {
            handler.post(ContentTaskRunnable(storeAct, 0))
        }
    }

    /**
     * Applies the insets to the pager itself, then gives every child the same insets, so no child
     * can consume them for its siblings. Each side becomes the smallest value any child reports.
     * Example: if the left inset is 24 and the children return 0 and 24, the returned insets have
     * left 0.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val frame: ViewGroup = slot as ViewPager
        val applied = ViewCompat.onApplyWindowInsets(view, insets)
        // Insets already consumed by the pager are returned unchanged, and the children are not
        // visited.
        if (applied.isConsumed()) {
            return applied
        }
        val rect = payload as Rect
        rect.left = applied.getSystemWindowInsetLeft()
        rect.top = applied.getSystemWindowInsetTop()
        rect.right = applied.getSystemWindowInsetRight()
        rect.bottom = applied.getSystemWindowInsetBottom()
        val childCount = frame.childCount
        for (i2 in 0 until childCount) {
            val childInsets =
                ViewCompat.dispatchApplyWindowInsets(frame.getChildAt(i2), applied)
            rect.left = Math.min(childInsets.getSystemWindowInsetLeft(), rect.left)
            rect.top = Math.min(childInsets.getSystemWindowInsetTop(), rect.top)
            rect.right = Math.min(childInsets.getSystemWindowInsetRight(), rect.right)
            rect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rect.bottom)
        }
        return applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom)
    }

    override fun showLoading() {
        (slot as StoreAct2).refreshView()
    }

    /**
     * Builds a new BackendRegistry on every call, from the provider's Context and the current
     * params in slot.
     */
    override fun get(): Any? {
        val context = (payload as ConstantProvider).instance as Context
        val params = (slot as MultiWrapper).get()
        return BackendRegistry(context, params as BackendFactoryParams)
    }

    /**
     * After the wrapped callback finishes, this cancels any pending popup show and fades the
     * context bar out. It then clears the action mode and asks for insets again.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        (payload as ActionMode.Callback).onDestroyActionMode(mode)
        val receiverHost = slot as ReceiverHost
        if (receiverHost.popup != null) {
            receiverHost.window.decorView.removeCallbacks(receiverHost.showPopupRunnable)
        }
        if (receiverHost.contextView != null) {
            // A fade still running is cancelled first, so its end listener cannot hide the bar
            // alongside the new fade.
            val previous = receiverHost.fadeAnim
            if (previous != null) {
                previous.cancel()
            }
            val fade = ViewCompat.animate(receiverHost.contextView)
            fade.alpha(0.0f)
            receiverHost.fadeAnim = fade
            // The fade's end hides the bar, dismisses its popup and clears the fade, as appcompat's
            // own end listener does.
            fade.setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationEnd(view: View) {
                    receiverHost.contextView.visibility = View.GONE
                    receiverHost.popup?.dismiss()
                    receiverHost.fadeAnim?.setListener(null)
                    receiverHost.fadeAnim = null
                    ViewCompat.requestApplyInsets(receiverHost.subDecor)
                }
            })
        }
        // The action mode is cleared right away. Only the hiding of the bar waits for the fade to
        // end.
        receiverHost.actionMode = null
        ViewCompat.requestApplyInsets(receiverHost.subDecor)
    }

    override fun onBack() {
        (slot as StoreAct2).refreshView()
    }

    /**
     * Kind 21 maps another sequence. Every other kind is handed to DelimitedIterator, which
     * expects the kind 22 layout.
     */
    override fun iterator(): Iterator<Any?> {
        return if (kind == 21) {
            MappingIterator(this)
        } else DelimitedIterator(this)
    }

    /**
     * Always reports the fixed code "-1004" after refreshing the view.
     */
    override fun onFinish() {
        val storeAct = slot as StoreAct2
        storeAct.refreshView()
        storeAct.showError("-1004")
    }

    /**
     * Branches on kind. Kind 3 may rebind a service. Kind 4 shares one token request per key. Kind
     * 5 removes a finished key. Every other kind handles an Rpc reply bundle. Each branch returns
     * either the incoming task or a new task chained after it.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            3 -> {
                val context = payload as Context
                val intent = slot as Intent
                // Only on API 26 and above, and only for result 402, does it bind the service and
                // map the outcome to 403. Any other result returns the incoming task unchanged.
                if (PlatformVersion.isAtLeastO() && (task.getResult() as Int) == 402) {
                    ServiceBinder.connect(context, intent).continueWith(Executor { it.run() }, Continuation<Int, Int> { 403 })
                } else {
                    task
                }
            }
            4 -> {
                val firebase = payload as FirebaseMessaging
                val key = slot as String?
                val requests = tokenRequests
                // Locks the shared tokenRequests holder, the same monitor that removeKeyedResult
                // uses, so a lookup and a removal cannot interleave. Example: two calls for key
                // "x" before the first finishes both get the same Task. After it ends, the kind 5
                // step drops "x" and the next call starts a new request.
                synchronized(requests) {
                    val pending = requests.slot as ArrayMap<String?, Task<Any?>?>
                    var request = pending.getOrDefault(key, null)
                    if (request != null) {
                        if (Log.isLoggable("FirebaseMessaging", 3)) {
                            val valueOf = key.toString()
                            if (valueOf.length != 0) {
                                "Joining ongoing request for: ".plus(valueOf)
                            }
                        }
                    } else {
                        if (Log.isLoggable("FirebaseMessaging", 3)) {
                            val valueOf2 = key.toString()
                            if (valueOf2.length != 0) {
                                "Making new request for: ".plus(valueOf2)
                            }
                        }
                        // The token RPC and its result step are private to FirebaseMessaging; its
                        // public getToken() runs both.
                        request = (firebase.token as Task<Any?>)
                            .continueWithTask(requests.payload as Executor, TaskHolder(requests, key, 5) as Continuation<Any?, Task<Any?>>)
                        pending.put(key, request)
                    }
                    request
                }
            }
            5 -> {
                removeKeyedResult(task)
                task
            }
            else -> {
                val helper = payload as Rpc
                val bundle = slot as Bundle
                var result = task
                // A failed task, or a successful reply without "google.messenger", is returned as
                // is. Otherwise the original request bundle is sent again through the Rpc and its
                // result is unwrapped.
                if (task.isSuccessful()) {
                    val bundle2 = task.getResult() as Bundle?
                    if (bundle2 != null && bundle2.containsKey("google.messenger")) {
                        result = helper.send(bundle).onSuccessTask(Executor { it.run() }, RpcContinuations.UNWRAP) as Task<Any?>
                    }
                }
                result
            }
        }
    }

    /**
     * Removes the finished key from the shared pending map while holding the same lock used in the
     * kind 4 branch. It returns the task unchanged, so callers still see its result.
     */
    private fun removeKeyedResult(task: Task<Any?>): Any? {
        val requests = payload as TaskHolder
        val key = slot as String?
        synchronized(requests) {
            (requests.slot as ArrayMap<String?, Task<Any?>?>).remove(key)
            return task
        }
    }

    /**
     * Requests insets for the sub-decor before the wrapped callback creates the mode.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        ViewCompat.requestApplyInsets((slot as ReceiverHost).subDecor)
        return (payload as ActionMode.Callback).onCreateActionMode(mode, menu)
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return (payload as ActionMode.Callback).onPrepareActionMode(mode, menu)
    }

    override fun showError(str: String?) {
        val storeAct = slot as StoreAct2
        storeAct.refreshView()
        storeAct.showError(str)
    }

    override fun onAuthRetry() {
        (slot as StoreAct2).refreshView()
    }

    /**
     * Opens BacknumberAct with payload as its media_code extra. The result arrives in the
     * activity's onActivityResult under request code 1.
     */
    override fun showEmpty() {
        val storeAct = slot as StoreAct2
        storeAct.refreshView()
        val str = payload as String?
        val intent = Intent(storeAct.applicationContext, BacknumberAct::class.java)
        intent.putExtra("media_code", str)
        storeAct.startActivityForResult(intent, 1)
    }

    override fun onRefresh() {
        (slot as StoreAct2).refreshView()
    }

    /**
     * The builder is sized for key, "=" and value, so it never grows. A null obj is written as
     * "null". For example, addParam("page", 2) appends "page=2".
     */
    fun addParam(keyname: String, obj: Any?) {
        val list = payload as ArrayList<String>
        val obj2 = obj.toString()
        val i = keyname.length
        val sb = StringBuilder(obj2.length + i + 1)
        sb.append(keyname)
        sb.append("=")
        sb.append(obj2)
        list.add(sb.toString())
    }

    /**
     * Kind 7 prints its map, so a kind 7 holder from the single-Int constructor prints "{}". Kind
     * 17 prints the target's simple class name and its params, for example Foo{a=1, b=2}. Every
     * other kind uses the default Object text.
     */
    override fun toString(): String {
        when (kind) {
            7 -> {
                return (payload as Map<*, *>).toString()
            }
            17 -> {
                val sb = StringBuilder(100)
                sb.append(slot!!.javaClass.simpleName)
                sb.append('{')
                val arrayList = payload as ArrayList<String>
                val size = arrayList.size
                for (i in 0 until size) {
                    sb.append(arrayList[i])
                    if (i < size - 1) {
                        sb.append(", ")
                    }
                }
                sb.append('}')
                return sb.toString()
            }
            else -> {}
        }
        return super.toString()
    }
}
