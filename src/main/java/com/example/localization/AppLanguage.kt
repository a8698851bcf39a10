/*
 * Defines exactly two language constants, BURMESE and ENGLISH, declared in that order.
 */
package com.example.localization

enum class AppLanguage { BURMESE, ENGLISH }
