/*
 * Lists the two units a bag weight can be given in.
 */
package com.example.model

enum class BagWeightUnit {
    KG, VISS;
}
