// Stand-in for PictureSelector 1.x's picker options: media type (1 image, 2 video), select mode (1 multiple, 2 single), accent colour.
package com.luck.picture.lib.model;

public class FunctionOptions {

    static final int TYPE_IMAGE = 1;
    static final int TYPE_VIDEO = 2;
    static final int MODE_MULTIPLE = 1;
    static final int MODE_SINGLE = 2;

    private int type = TYPE_IMAGE;
    private int selectMode = MODE_MULTIPLE;
    private int completeColor;

    int getType() {
        return type;
    }

    int getSelectMode() {
        return selectMode;
    }

    int getCompleteColor() {
        return completeColor;
    }

    public static class Builder {

        private final FunctionOptions options = new FunctionOptions();

        public Builder setType(int type) {
            options.type = type;
            return this;
        }

        public Builder setSelectMode(int selectMode) {
            options.selectMode = selectMode;
            return this;
        }

        /** Kept only: the system picker has no colour to set. */
        public Builder setCompleteColor(int completeColor) {
            options.completeColor = completeColor;
            return this;
        }

        public FunctionOptions create() {
            return options;
        }
    }
}
