package jp.minodex.guide.view;

import android.content.Context;

import jp.minodex.guide.R;

/**
 * The label of a cardinal direction (北, 東, 南, 西) at its bearing.
 */
public class ArDirectionIndicatorView extends ArIndicatorView {

    public enum Type {
        NORTH,
        EAST,
        SOUTH,
        WEST
    }

    private static final int[] LABELS = {R.string.ar_direction_north, R.string.ar_direction_east, R.string.ar_direction_south, R.string.ar_direction_west};

    private Type type = Type.NORTH;

    public ArDirectionIndicatorView(Context context) {
        super(context);
    }

    /** Also sets the bearing: 0, 90, 180 or 270 degrees. */
    public void setType(Type type) {
        this.type = type;
        this.direction = type.ordinal() * 90;
    }

    @Override
    public void createContent() {
        createContent(R.color.ar_indicator_direction, 36, getContext().getString(LABELS[type.ordinal()]));
    }
}
