/*
 * libserialportprinter: the native side of rego.printlib...interacion.SerialPort.
 * open(path, baudrate, flags) opens the tty raw at that baud rate and hands back a FileDescriptor;
 * close() closes what open opened.
 */
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <termios.h>
#include <unistd.h>

static int opened = -1;

static speed_t to_speed(jint baudrate)
{
    switch (baudrate) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 921600: return B921600;
    default: return 0;
    }
}

JNIEXPORT jobject JNICALL
Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_open(JNIEnv *env, jclass cls, jstring path, jint baudrate, jint flags)
{
    speed_t speed = to_speed(baudrate);
    if (speed == 0) {
        return NULL;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd == -1) {
        return NULL;
    }

    struct termios tty;
    if (tcgetattr(fd, &tty) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&tty);
    cfsetispeed(&tty, speed);
    cfsetospeed(&tty, speed);
    if (tcsetattr(fd, TCSANOW, &tty) != 0) {
        close(fd);
        return NULL;
    }

    jclass descriptorClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID init = (*env)->GetMethodID(env, descriptorClass, "<init>", "()V");
    jfieldID descriptorField = (*env)->GetFieldID(env, descriptorClass, "fd", "I");
    jobject descriptor = (*env)->NewObject(env, descriptorClass, init);
    (*env)->SetIntField(env, descriptor, descriptorField, fd);
    opened = fd;
    return descriptor;
}

JNIEXPORT void JNICALL
Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_close(JNIEnv *env, jclass cls)
{
    if (opened != -1) {
        close(opened);
        opened = -1;
    }
}
