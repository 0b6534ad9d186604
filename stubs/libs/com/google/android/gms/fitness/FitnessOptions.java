/* Stand-in for Google Fit's FitnessOptions (see Fitness): the data types an app asks to read. */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;

    private final List<DataType> types = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final FitnessOptions options = new FitnessOptions();

        /**
         * The access level is ignored in this stub; Google Fit records it with each data type it
         * requests.
         */
        public Builder addDataType(DataType type, int access) {
            options.types.add(type);
            return this;
        }

        public FitnessOptions build() {
            return options;
        }
    }
}
