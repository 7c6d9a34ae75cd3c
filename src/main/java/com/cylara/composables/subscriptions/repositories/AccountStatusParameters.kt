/*
 * Declares a class with no properties, constructor parameters or methods.
 */
package com.cylara.composables.subscriptions.repositories

class AccountStatusParameters
