package com.rallavik.credix.ui.common

// Tipo de documento: V, E o RIF.
enum class DocType { V, E, RIF }
