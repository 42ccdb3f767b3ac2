// Stand-in for the club server (placeholder until the stand-in server lands).
package de.valvitor.stubs.server

fun main(args: Array<String>) {
    println("not implemented: " + args.joinToString())
}
