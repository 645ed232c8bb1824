/*
 * Abstract base that combines ItemCollectionBase with MutableCollection<Any>, so subclasses
 * implement both.
 */
package modules.collect

import ya.ItemCollectionBase

abstract class ModuleCollection :  ItemCollectionBase, MutableCollection<Any>
