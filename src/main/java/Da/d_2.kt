/*
 * Declares d_2 as a subclass of f_2, adding no members.
 */
package Da

class d_2 : f_2()
