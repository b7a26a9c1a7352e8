/*
 * The direction a cell-moving action shifts cells: UP toward lower ordinals.
 */
package com.intellij.jupyter.core.jupyter.actions

enum class ActionDestination { UP, DOWN }
