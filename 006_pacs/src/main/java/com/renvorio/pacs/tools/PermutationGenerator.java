package com.renvorio.pacs.tools;

import java.math.BigInteger;

/**
 * Class used for enumerating all permutations of an array of integers. The
 * generator procedure is not thread-safe, so it would be necessary to use thread
 * synchronising mechanisms if we intended to call the procedure from more than
 * one thread. A sensible approach would be to copy the elements in the array
 * for processing.
 */
public class PermutationGenerator {

  /**
   * The returned arrays are this same instance, overwritten by the next call.
   */
  private int[] elements;

  private BigInteger numLeft;

  private BigInteger total;

  /**
   * Permutate all elements from 0--(elementCount-1)
   * 
   * @param elementCount the number of elements to permutate
   */
  public PermutationGenerator(final int elementCount) {
    if (elementCount < 1) {
      throw new IllegalArgumentException("Number of elements must be at least one");
    }
    elements = new int[elementCount];
    total = getFactorial(elementCount);
    reset();
  }

  /**
   * Reset the permutation for further use.
   */
  public void reset() {
    int i;
    for (i = 0; i < elements.length; i++) {
      elements[i] = i;
    }
    // Copies total so counting down leaves total unchanged.
    numLeft = new BigInteger(total.toString());
  }

  /**
   * Return the number of permutations left.
   * 
   * @return a BigInteger representing the number of permutations left
   */
  public BigInteger getNumLeft() {
    return numLeft;
  }

  /**
   * Get the total number of permutations
   * 
   * @return a BigInteger representing the total number of permtuations
   */
  public BigInteger getTotal() {
    return total;
  }

  /**
   * Tell me if there are more permutations.
   * 
   * @return true if there are more permutations, false otherwise.
   */
  public boolean hasMore() {
    return (numLeft.compareTo(BigInteger.ZERO) == 1) ? true : false;
  }

  /**
   * Get the next permutation.
   * 
   * @return an array representing the next permutation as indices in a standard array.
   */
  public int[] getNext() {
    // The first call returns the ascending start order unchanged.
    if (numLeft.equals(total)) {
      numLeft = numLeft.subtract(BigInteger.ONE);
      return elements;
    }

    int k, l, h, i, temp;

    // Finds the rightmost k with elements[k] < elements[k+1]; example 1 3 2 gives k = 0.
    for (k = elements.length - 2; elements[k] > elements[k + 1]; k--) {
      ;
    }

    // Finds the rightmost element larger than elements[k] to swap in; for 1 3 2 that is 2, giving
    // 2 3 1.
    for (l = elements.length-1; elements[k] > elements[l]; l--) {
      ;
    }

    temp = elements[l];
    elements[l] = elements[k];
    elements[k] = temp;

    // Reverses the tail after k into ascending order: 2 3 1 becomes 2 1 3, the next lexicographic
    // permutation.
    h = elements.length-1;
    i = k + 1;
    while (h > i) {
      temp = elements[i];
      elements[i] = elements[h];
      elements[h] = temp;
      h--;
      i++;
    }
    
    numLeft = numLeft.subtract(BigInteger.ONE);

    return elements;
  }

  /**
   * Utility method.
   * 
   * @param n the number to take the factorial of
   * @return a BigInteger representing the factorial fo the argument.
   */
  private static BigInteger getFactorial(final int n) {
    BigInteger fact = BigInteger.ONE;
    // Example: n = 4 gives 4*3*2 = 24.
    for (int i = n; i > 1; i--) {
      fact = fact.multiply(new BigInteger(Integer.toString(i)));
    }
    return fact;
  }
}
