package app.core;

/**
 * The list divider under the name the task list builds it by.
 */
public class DividerDecoration extends ListDivider {
    protected DividerDecoration(Builder builder) {
        super(builder);
    }

    public static class Builder extends ListDivider.Builder {
        public Builder(android.content.Context context) {
            super(context);
        }

        @Override
        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }
}
