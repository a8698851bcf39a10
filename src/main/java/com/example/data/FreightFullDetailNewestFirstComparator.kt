/*
 * Sorts freight details newest first by passing postedAtMillis to compareValues with the arguments
 * swapped.
 */
package com.example.data

import com.example.model.FreightFullDetail

class FreightFullDetailNewestFirstComparator<T> : Comparator<FreightFullDetail> {

	public override fun compare(a: FreightFullDetail, b: FreightFullDetail): Int {
		return compareValues(b.postedAtMillis, a.postedAtMillis)
	}
}
