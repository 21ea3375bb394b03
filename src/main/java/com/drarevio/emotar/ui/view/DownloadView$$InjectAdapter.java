package com.drarevio.emotar.ui.view;

import com.drarevio.emotar.ui.misc.BlurRelativeLayout;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<T>} implementation which satisfies dependencies on instances of T, and
 * injects any instance members on the instances.
 */
public final class DownloadView$$InjectAdapter extends Binding<DownloadView> implements MembersInjector<DownloadView> {
  private Binding<EventBus> mBus;
  private Binding<Picasso> mPicasso;
  private Binding<BlurRelativeLayout> supertype;

  /**
   * Creates a new binding to {@link DownloadView} members.
   */
  public DownloadView$$InjectAdapter() {
    // The "members/" key means this binding only fills fields and never constructs the view. False
    // marks it as not a singleton.
    super(null, "members/com.drarevio.emotar.ui.view.DownloadView", false, DownloadView.class);
  }

  /**
   * Links to dependencies and their supertypes.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names, so moving or renaming these types changes them.
    mBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", DownloadView.class, getClass().getClassLoader());
    mPicasso = (Binding<Picasso>)linker.requestBinding("com.squareup.picasso.Picasso", DownloadView.class, getClass().getClassLoader());
    // The supertype binding fills BlurRelativeLayout's own injected fields as well.
    supertype = (Binding<BlurRelativeLayout>)linker.requestBinding("members/com.drarevio.emotar.ui.misc.BlurRelativeLayout", DownloadView.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds this binding's dependencies. Required even if there are none.
   *
   * @param getBindings set which accumulates this binding's dependencies
   * @param injectMembersBindings set which accumulates the corresponding {@code dagger.MembersInjector}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set. getBindings stays empty because no instance is built
    // here.
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mPicasso);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields on the given instance.
   */
  @Override
  public void injectMembers(DownloadView object) {
    object.mBus = mBus.get();
    object.mPicasso = mPicasso.get();
    supertype.injectMembers(object);
  }

}
