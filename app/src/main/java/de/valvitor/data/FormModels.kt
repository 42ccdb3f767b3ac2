package de.valvitor.data

// The public forms: newsletter sign-up and sign-off, and the contact form.

/** A null groupId lets the server pick its first group, the general club news. */
data class NewsletterSubscribeRequest(val email: String, val name: String? = null, val groupId: String? = null)

/** A null groupId signs the address off every group. */
data class NewsletterUnsubscribeRequest(val email: String, val groupId: String? = null)

/** Stored as a contact request that the CMS lists. */
data class ContactFormRequest(val name: String, val email: String, val subject: String? = null, val message: String)
