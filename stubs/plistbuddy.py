#!/usr/bin/env python3
# Stand-in for the macOS plist tool that ant/KeyTask runs (not on these machines), on Python's
# plistlib. Does only what KeyTask asks: `plistbuddy.py -c "Print <entry>" <plist>` prints the
# entry's value; `-c "Set <entry> <value>" <plist>` sets an existing entry, keeping its type, and
# writes the file back. An entry is a colon path (":URL:quiosco", array items by index). A missing
# entry writes `<Command>: Entry, "<entry>", Does Not Exist` to stderr and exits 1.
import plistlib
import sys


def fail(message):
    sys.stderr.write(message + "\n")
    sys.exit(1)


def text(value, indent=""):
    if isinstance(value, bool):
        return "true" if value else "false"
    if isinstance(value, dict):
        inner = "".join("%s    %s = %s\n" % (indent, k, text(v, indent + "    ")) for k, v in value.items())
        return "Dict {\n%s%s}" % (inner, indent)
    if isinstance(value, list):
        inner = "".join("%s    %s\n" % (indent, text(v, indent + "    ")) for v in value)
        return "Array {\n%s%s}" % (inner, indent)
    if isinstance(value, bytes):
        return value.decode("utf-8", "replace")
    return str(value)


def lookup(root, entry, command):
    parent, key = None, None
    node = root
    for part in [p for p in entry.split(":") if p]:
        parent, key = node, part
        if isinstance(node, dict) and part in node:
            node = node[part]
        elif isinstance(node, list) and part.isdigit() and int(part) < len(node):
            key = int(part)
            node = node[key]
        else:
            fail('%s: Entry, "%s", Does Not Exist' % (command, entry))
    return parent, key, node


def convert(old, value):
    if isinstance(old, bool):
        return value.lower() in ("true", "yes", "1")
    if isinstance(old, int):
        return int(value)
    if isinstance(old, float):
        return float(value)
    if isinstance(old, bytes):
        return value.encode("utf-8")
    if isinstance(old, (dict, list)):
        fail("Set: Cannot Perform Set On Containers")
    return value


def main(argv):
    if len(argv) < 4 or argv[1] != "-c":
        fail('Usage: plistbuddy.py -c "<command>" <plist>')
    command, path = argv[2], argv[3]
    with open(path, "rb") as f:
        data = f.read()
    root = plistlib.loads(data)
    name, _, rest = command.partition(" ")
    if name == "Print":
        print(text(lookup(root, rest, name)[2]))
    elif name == "Set":
        entry, _, value = rest.partition(" ")
        parent, key, old = lookup(root, entry, name)
        if parent is None:
            fail("Set: Cannot Perform Set On Containers")
        parent[key] = convert(old, value)
        fmt = plistlib.FMT_BINARY if data.startswith(b"bplist") else plistlib.FMT_XML
        with open(path, "wb") as f:
            plistlib.dump(root, f, fmt=fmt, sort_keys=False)
    else:
        fail("Unrecognized Command: " + name)


if __name__ == "__main__":
    main(sys.argv)
