package com.mivorio.dev86290.app255458;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a ResolveInfo with a weight. Ordering, equality and hashing all depend on the weight
 * alone.
 */
public final class ResolveWeight implements Comparable{
	final AppListSource parent;

	public final ResolveInfo resolveInfo;
	public float weight;
    
	public ResolveWeight(AppListSource parent, ResolveInfo resolveInfo) {
		this.parent = parent;
		this.resolveInfo = resolveInfo;
	}
	
	@Override
	public final int compareTo(Object another) {
		// Orders by descending weight. Comparing bit patterns matches numeric order only for
		// non-negative floats. Example: 2.0 sorts before 0.5.
		return Float.floatToIntBits(((ResolveWeight) another).weight) - Float.floatToIntBits(this.weight);
	}
	
    @Override
    public final boolean equals(Object object) {
        boolean z = true;
        if (this != object) {
            if (object == null) {
                z = false;
            } else if (getClass() != object.getClass()) {
                z = false;
            } else {
                ResolveWeight other = (ResolveWeight) object;
                if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
                    z = false;
                }
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        return (31 + Float.floatToIntBits(this.weight));
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal shows the exact stored value, so 0.1f prints as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal((double) this.weight));
        builder.append("]");
        return builder.toString();
    }
}
