/*
 * Repository for Branch with String ids, giving the tests the JpaRepositoryPlus operations.
 */
package com.evmero.framework.support.sample;

import com.evmero.framework.support.JpaRepositoryPlus;

public interface BranchRepository extends JpaRepositoryPlus<Branch, String> {
}
