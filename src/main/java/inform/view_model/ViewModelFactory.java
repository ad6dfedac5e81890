/*
 * Factory for ViewModelProvider that creates no view models: every create call throws
 * IllegalArgumentException.
 */
package inform.view_model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        throw new IllegalArgumentException("");
    }
}
