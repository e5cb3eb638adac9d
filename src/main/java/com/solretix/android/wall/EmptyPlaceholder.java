package com.solretix.android.wall;

class EmptyPlaceholder {
}
