/*
 * Wraps a list of Translator instances in a single holder object.
 */
package translation

import i18n.Translator

class TranslatorList(val translators: List<Translator>)
