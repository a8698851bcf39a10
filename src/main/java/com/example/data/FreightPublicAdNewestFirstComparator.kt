/*
 * Sorts public freight ads newest first by passing postedAtMillis to compareValues with the
 * arguments swapped.
 */
package com.example.data

import com.example.model.FreightPublicAd

class FreightPublicAdNewestFirstComparator<T> :
    Comparator<FreightPublicAd> {

	public override fun compare(a: FreightPublicAd, b: FreightPublicAd): Int {
		return compareValues(b.postedAtMillis, a.postedAtMillis)
	}
}
