/*
 * Gives a RatingViewModel its AppManager by asking the stored provider each time injectMembers is
 * called.
 */
package obvelor.com.mangaauto.ui.main.rating;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.manager.AppManager;

public final class ViewModelMembersInjector implements MembersInjector<RatingViewModel> {
  private final Provider<AppManager> appManagerProvider;

  public ViewModelMembersInjector(Provider<AppManager> appManagerProvider) {
    this.appManagerProvider = appManagerProvider;
  }

  public static MembersInjector<RatingViewModel> create(
      Provider<AppManager> appManagerProvider) {
    return new ViewModelMembersInjector(appManagerProvider);
  }

  @Override
  public void injectMembers(RatingViewModel instance) {
    // A null target throws before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // This is the only field this injector sets, and it must be reachable from this package.
    instance.appManager = appManagerProvider.get();
  }
}
