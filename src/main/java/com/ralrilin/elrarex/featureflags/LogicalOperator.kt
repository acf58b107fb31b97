/*
 * Three plain constants, AND, OR and NONE, with no values or behavior.
 */
package com.ralrilin.elrarex.featureflags

enum class LogicalOperator {
    AND,
    OR,
    NONE
}
