#!/usr/bin/env python3
"""Swaps two resource type ids of the app package (0x7f) in a linked resource package and in R.java files.

Debian's aapt (v1) insists that attr is the package's first type (0x7f01), while webs/R.java, made by a newer
aapt, numbers anim 0x7f01 and attr 0x7f04. The build links with the two types swapped, then swaps them back here
in resources.arsc, in every compiled XML file of the package and in the R.java files aapt wrote.
Usage: swap-type-ids.py A B package.ap_ [R.java ...]      (A, B: type ids, e.g. 1 4)
"""
import struct, sys, zipfile, os

A, B = int(sys.argv[1]), int(sys.argv[2])
SWAP = {A: B, B: A}

def remap(rid):
    if rid >> 24 == 0x7f and (rid >> 16) & 0xff in SWAP:
        return (rid & 0xff00ffff) | (SWAP[(rid >> 16) & 0xff] << 16)
    return rid

REFS = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute

def fix_value(buf, off):
    """Res_value at off: size u16, res0 u8, dataType u8, data u32."""
    if buf[off + 3] in REFS:
        struct.pack_into('<I', buf, off + 4, remap(struct.unpack_from('<I', buf, off + 4)[0]))

def fix_u32(buf, off):
    struct.pack_into('<I', buf, off, remap(struct.unpack_from('<I', buf, off)[0]))

def chunks(buf, start, end):
    while start < end:
        ctype, hsize, size = struct.unpack_from('<HHI', buf, start)
        yield start, ctype, hsize, size
        start += size

def fix_type(buf, c, hsize):
    tid = buf[c + 8]
    if tid in SWAP:
        buf[c + 8] = SWAP[tid]
    count, entries_start = struct.unpack_from('<II', buf, c + 12)
    for i in range(count):
        eoff = struct.unpack_from('<I', buf, c + hsize + 4 * i)[0]
        if eoff == 0xFFFFFFFF:
            continue
        e = c + entries_start + eoff
        esize, flags = struct.unpack_from('<HH', buf, e)
        if flags & 1:  # complex entry: parent, count, then (name, Res_value) maps
            fix_u32(buf, e + 8)
            n = struct.unpack_from('<I', buf, e + 12)[0]
            m = e + esize
            for _ in range(n):
                fix_u32(buf, m)
                fix_value(buf, m + 4)
                m += 12
        else:
            fix_value(buf, e + esize)

def fix_table(buf):
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    for c, ctype, h, s in chunks(buf, hsize, size):
        if ctype != 0x200:
            continue
        if struct.unpack_from('<I', buf, c + 8)[0] != 0x7f:
            continue
        type_strings = c + struct.unpack_from('<I', buf, c + 8 + 4 + 256)[0]
        offsets = type_strings + struct.unpack_from('<H', buf, type_strings + 2)[0]
        a, b = (struct.unpack_from('<I', buf, offsets + 4 * (t - 1))[0] for t in (A, B))
        struct.pack_into('<I', buf, offsets + 4 * (A - 1), b)
        struct.pack_into('<I', buf, offsets + 4 * (B - 1), a)
        struct.pack_into('<I', buf, type_strings + 16, struct.unpack_from('<I', buf, type_strings + 16)[0] & ~1)
        for t, ttype, th, ts in chunks(buf, c + h, c + s):
            if ttype == 0x202 and buf[t + 8] in SWAP:
                buf[t + 8] = SWAP[buf[t + 8]]
            elif ttype == 0x201:
                fix_type(buf, t, th)

def fix_xml(buf):
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    for c, ctype, h, s in chunks(buf, hsize, size):
        if ctype == 0x180:
            for o in range(c + h, c + s, 4):
                fix_u32(buf, o)
        elif ctype == 0x102:
            ext = c + h
            start, asize, count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(count):
                fix_value(buf, ext + start + i * asize + 12)
        elif ctype == 0x104:
            fix_value(buf, c + h + 4)

def main():
    apk = sys.argv[3]
    with zipfile.ZipFile(apk) as z:
        items = [(i, z.read(i)) for i in z.infolist()]
    tmp = apk + '.tmp'
    with zipfile.ZipFile(tmp, 'w') as out:
        for info, data in items:
            buf = bytearray(data)
            if info.filename == 'resources.arsc':
                fix_table(buf)
            elif info.filename.endswith('.xml') and len(buf) > 8 and struct.unpack_from('<H', buf)[0] == 3:
                fix_xml(buf)
            out.writestr(info, bytes(buf))
    os.replace(tmp, apk)
    pre = {t: '0x7f%02x' % t for t in SWAP}
    for path in sys.argv[4:]:
        text = open(path).read()
        text = text.replace(pre[A], '@SWAP@').replace(pre[B], pre[A]).replace('@SWAP@', pre[B])
        open(path, 'w').write(text)

main()
