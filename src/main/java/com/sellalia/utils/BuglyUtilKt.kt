/*
 * Shared flag set by initBugly; BuglyLog checks it before touching the SDKs.
 */
@file:JvmName("BuglyUtilKt")

package com.sellalia.utils

var isBuglyInit = false
