package app.message.payload

import app.message2.Message2

/**
 * A plain info text (type 1), for text built at run time rather than taken from a resource.
 */
class TextMessage(message: String) : Message2(message, 1)
