/*
 * Carries one invite text as fetched; the text may be null.
 */
package unnamed

class InviteMessage(val text: String?)
