// Part of the stand-ins for the terminal's services (host programs on the device, not rebuilt):
// one call that reached a stand-in service, by method name with the arguments it was sent.
package jalrarix.sdk4.base.service;

public record Call(String method, Object... args) {
}
