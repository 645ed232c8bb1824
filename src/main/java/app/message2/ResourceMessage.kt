/*
 * Same resource lookup as Message2, but the message is tagged type 2.
 */
package app.message2

class ResourceMessage(
    message: Int
) : Message2(message, 2)
