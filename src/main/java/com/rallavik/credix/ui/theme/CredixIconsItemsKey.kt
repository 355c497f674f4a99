package com.rallavik.credix.ui.theme
