/*
 * Declares RemoteService, an IService implementation with no body of its own.
 */
package com.fennobex.ottvs.service

class RemoteService : IService
