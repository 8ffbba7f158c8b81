/*
 * How a certificate upload ended: accepted, already under way for the same token, or refused.
 */
package com.xd.sdk.payment.global.domain.processor

enum class CertificateUploadResult { SUCCESS, PROCESSING, FAILED }
