/*
 * Declares a file-private empty class with no members.
 */
package com.cylara.composables.accounts

private class ViewStateParameters
