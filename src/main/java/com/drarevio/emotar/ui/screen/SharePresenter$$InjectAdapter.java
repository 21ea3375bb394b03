/*
 * Builds a SharePresenter for Dagger 1 and fills the fields its superclass declares for injection.
 * The attach method resolves each of the ten constructor dependencies, plus a members injector for
 * the superclass, by string key through the Linker. getDependencies reports those same bindings so
 * the graph can be validated. get passes each binding's value to the constructor and then runs
 * member injection. attach must run before get or injectMembers, because every binding field stays
 * null until it does.
 */
package com.drarevio.emotar.ui.screen;

import android.app.Application;

import com.drarevio.emotar.service.creator.EmotarCreator;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.util.BDILogs;
import com.drarevio.emotar.util.BitmapStore;
import com.htc.studio.facereconstruction.FaceReconstruction;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SharePresenter>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the fields of SharePresenter
 * <li>Providing this binding directly to the component that installed it,
 * and indirectly to other components that depend on that component.
 * </ul>
 */
public final class SharePresenter$$InjectAdapter extends Binding<SharePresenter>
        implements
                MembersInjector<SharePresenter>,
                Provider<SharePresenter> {
    /**
     * The ten fields from here through emotarCreator match the SharePresenter constructor
     * parameters one to one, and get reads them in that same order.
     */
    private Binding<Application> app;
    private Binding<Flow> flow;
    private Binding<OnBackPressedOwner> onBackPressedOwner;
    private Binding<FaceReconstruction> faceReconstruction;
    /**
     * The key carries the ObjectId qualifier, so only a String bound with that qualifier satisfies
     * it, not any String in the graph.
     */
    private Binding<String> objectId;
    private Binding<ActivityOwner> activityOwner;
    private Binding<RendererPresenter> rendererPresenter;
    private Binding<BitmapStore> bitmapStore;
    private Binding<BDILogs> logger;
    private Binding<EmotarCreator> emotarCreator;
    /**
     * This binding is never used to construct anything. It only injects the fields that
     * BaseSharePresenter declares onto an already built SharePresenter.
     */
    private Binding<ShareScreen.BaseSharePresenter> supertype;

    public SharePresenter$$InjectAdapter() {
        // The provide key is the bare class name and the members key adds the "members/" prefix.
        // The false flag marks the binding as not a singleton, so each get call builds a new
        // presenter.
        super("com.drarevio.emotar.ui.screen.SharePresenter", "members/com.drarevio.emotar.ui.screen.SharePresenter", false, SharePresenter.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        app = (Binding<Application>) linker.requestBinding("android.app.Application", SharePresenter.class, getClass().getClassLoader());
        // The "@...MainScope()/" prefix selects the MainScope-qualified Flow, matching the
        // annotation on the constructor parameter. An unqualified Flow binding would not satisfy
        // this key.
        flow = (Binding<Flow>) linker.requestBinding("@com.drarevio.emotar.ui.core.MainScope()/flow.Flow", SharePresenter.class, getClass().getClassLoader());
        onBackPressedOwner = (Binding<OnBackPressedOwner>) linker.requestBinding("@com.drarevio.emotar.ui.core.MainScope()/com.drarevio.emotar.ui.android.OnBackPressedOwner", SharePresenter.class, getClass().getClassLoader());
        faceReconstruction = (Binding<FaceReconstruction>) linker.requestBinding("com.htc.studio.facereconstruction.FaceReconstruction", SharePresenter.class, getClass().getClassLoader());
        objectId = (Binding<String>) linker.requestBinding("@com.drarevio.emotar.ui.screen.ObjectId()/java.lang.String", SharePresenter.class, getClass().getClassLoader());
        activityOwner = (Binding<ActivityOwner>) linker.requestBinding("com.drarevio.emotar.ui.android.ActivityOwner", SharePresenter.class, getClass().getClassLoader());
        rendererPresenter = (Binding<RendererPresenter>) linker.requestBinding("com.drarevio.emotar.ui.screen.RendererPresenter", SharePresenter.class, getClass().getClassLoader());
        bitmapStore = (Binding<BitmapStore>) linker.requestBinding("com.drarevio.emotar.util.BitmapStore", SharePresenter.class, getClass().getClassLoader());
        logger = (Binding<BDILogs>) linker.requestBinding("com.drarevio.emotar.util.BDILogs", SharePresenter.class, getClass().getClassLoader());
        emotarCreator = (Binding<EmotarCreator>) linker.requestBinding("com.drarevio.emotar.service.creator.EmotarCreator", SharePresenter.class, getClass().getClassLoader());
        // This request uses a "members/" key, unlike the others, so it resolves an injector for
        // the superclass's fields instead of a provider of instances.
        supertype = (Binding<ShareScreen.BaseSharePresenter>) linker.requestBinding("members/com.drarevio.emotar.ui.screen.ShareScreen$BaseSharePresenter", SharePresenter.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally gather a complete list of the transitive dependencies
     * of this binding.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(app);
        getBindings.add(flow);
        getBindings.add(onBackPressedOwner);
        getBindings.add(faceReconstruction);
        getBindings.add(objectId);
        getBindings.add(activityOwner);
        getBindings.add(rendererPresenter);
        getBindings.add(bitmapStore);
        getBindings.add(logger);
        getBindings.add(emotarCreator);
        // The supertype goes into the members set, not the get set, because the adapter only
        // injects through it and never calls its get.
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns the fully provisioned instance satisfying this binding.
     */
    @Override
    public SharePresenter get() {
        // Arguments are passed positionally. If the SharePresenter constructor reorders or changes
        // its parameters, this call and the field list must change with it.
        SharePresenter result = new SharePresenter(app.get(), flow.get(), onBackPressedOwner.get(), faceReconstruction.get(), objectId.get(), activityOwner.get(), rendererPresenter.get(), bitmapStore.get(), logger.get(), emotarCreator.get());
        // Member injection runs after construction, so the superclass's injected fields are not
        // yet set while the constructor body runs.
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields on the given instance satisfying this binding.
     */
    @Override
    public void injectMembers(SharePresenter object) {
        // Delegates entirely to the superclass injector, since SharePresenter itself declares no
        // injected fields.
        supertype.injectMembers(object);
    }

}
