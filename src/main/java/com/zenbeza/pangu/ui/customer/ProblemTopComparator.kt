/*
 * Orders ProblemTop items ascending by their sortBy values for the customer-service header list.
 */
package com.zenbeza.pangu.ui.customer

import com.zenbeza.pangu.retrofit.model.ProblemTop

class ProblemTopComparator : Comparator<ProblemTop> {

  override fun compare(problem1: ProblemTop, problem2: ProblemTop): Int {
    return compareValues(problem1.sortBy, problem2.sortBy)
  }
}
